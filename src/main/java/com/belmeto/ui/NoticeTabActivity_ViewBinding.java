/*
 * Connects NoticeTabActivity's three view fields to views found by id under a root and clears them
 * again. The constructor looks up each id as a required view of the expected type; unbind nulls
 * the fields and the target, so it works once and a second call throws IllegalStateException.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.belmeto.R;

public class NoticeTabActivity_ViewBinding implements Unbinder {
    private NoticeTabActivity target;

    public NoticeTabActivity_ViewBinding(NoticeTabActivity noticeTabActivity, View view) {
        this.target = noticeTabActivity;
        // A missing id or wrong view type fails here at bind time.
        noticeTabActivity.mPager = Utils.findRequiredViewAsType(view, R.id.pagerNew, "field 'mPager'", LinearLayout.class);
        noticeTabActivity.tabLayout = Utils.findRequiredViewAsType(view, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        noticeTabActivity.viewPager = Utils.findRequiredViewAsType(view, R.id.pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        NoticeTabActivity noticeTabActivity = this.target;
        if (noticeTabActivity != null) {
            this.target = null;
            noticeTabActivity.mPager = null;
            noticeTabActivity.tabLayout = null;
            noticeTabActivity.viewPager = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
