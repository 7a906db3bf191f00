/*
 * Acts as a pass-through screen for a tapped notification. It reads the notice type from the
 * launching intent, picks the target activity for it, copies the notification's ids into a bundle,
 * starts that activity and finishes itself.
 */
package com.belmeto.ui;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.belmeto.Fragment.PreviousWarningCardFragment;
import com.belmeto.R;
import com.belmeto.utils.AppUtils;

import core.ui.base.BaseActivity;

public class NotificationDetailActivity extends BaseActivity {
    @Override
    protected int getLayoutResId() {
        return R.layout.content_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Forwards the notification payload to the screen for its notice type
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(AppUtils.NTF_NOTICE_TYPE)) {
                if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE) != null) {
                    Intent intent = null;
                    Bundle bundle = new Bundle();
                    // Types are matched case-insensitively. Notice and Work both open
                    // NotificationViewActivity and differ only in the NOTICE_TYPE value in the
                    // bundle. An unmatched type leaves intent null.
                    if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE).equalsIgnoreCase("Notice")) {
                        intent = new Intent(this, NotificationViewActivity.class);
                    } else if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE).equalsIgnoreCase("Work")) {
                        intent = new Intent(this, NotificationViewActivity.class);
                    } else if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE).equalsIgnoreCase("WCardApproval")) {
                        intent = new Intent(this, AdminWaningCardActivity.class);
                    } else if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE).equalsIgnoreCase("WCardParent")) {
                        // putExtras later merges the bundle into these extras. Its keys are
                        // different, so frag_tag and CALL_FROM survive.
                        intent = new Intent(this, FragmentHolderActivity.class);
                        intent.putExtra("belmeto.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("belmeto.intent.extra.CALL_FROM", "Dashboard");
                    } else if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE).equalsIgnoreCase("ParentNoteComment")) {
                        intent = new Intent(this, AdminNoteDetailActivity.class);
                    } else if (getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE).equalsIgnoreCase("Outpass")) {
                        intent = new Intent(this, OutpassActivity.class);
                    }
                    // The bundle is filled even when no activity matched, and is simply unused
                    // then. Every value is read as a String extra and may be null.
                    bundle.putString("extra_activity_from", "Notification");
                    bundle.putString("belmeto.intent.extra.ID", getIntent().getStringExtra(AppUtils.NTF_ID));
                    bundle.putString("belmeto.intent.extra.NOTICE_TYPE", getIntent().getStringExtra(AppUtils.NTF_NOTICE_TYPE));
                    bundle.putString("belmeto.intent.extra.CLASS_ID", getIntent().getStringExtra(AppUtils.NTF_CLASS_ID));
                    // The parent id keeps the NTF_PARENT_ID key it arrived with, while the other
                    // values are stored under the extra keys.
                    bundle.putString(AppUtils.NTF_PARENT_ID, getIntent().getStringExtra(AppUtils.NTF_PARENT_ID));
                    bundle.putString("belmeto.intent.extra.STUDENT_ID", getIntent().getStringExtra(AppUtils.NTF_STUDENT_ID));
                    if (intent != null) {
                        startActivity(intent.putExtras(bundle));
                    }
                }
            }
        }
        // Runs on every path, including when there are no extras or no matching type, so this
        // screen closes right after onCreate.
        finish();
    }
}
