package com.belmeto.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmeto.R;
import com.belmeto.utils.AppUtils;

import core.ui.base.BaseActivity;

/**
 * Shows one student's performance. SearchStudentActivity opens it with STUDENT_ID and CLASS_ID
 * (int), extra_activity_from "ParentPerformance" and CLASS_NAME holding the student's name, which
 * becomes the title. The views are bound by PerformanceActivity_ViewBinding.
 */
public class PerformanceActivity extends BaseActivity {

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.headerbar)
    LinearLayout mLayout;

    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_performance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            if (getIntent().getExtras() != null)
                getSupportActionBar().setTitle(getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
