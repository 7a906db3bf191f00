/*
 * Binds the pager, chart and tab layout fields of a PerformanceTabActivity and routes taps on the
 * imgBack view to its onClick. Butter Knife's findRequiredView calls throw if any of these ids is
 * missing. unbind reverses both steps.
 */
package com.belmeto.ui;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.belmeto.R;

public class PerformanceTabActivity_ViewBinding implements Unbinder {
    private PerformanceTabActivity target;

    /**
     * The back view is held here, not on the activity, so unbind can remove the click listener it
     * installed.
     */
    private View viewImgBack;

    @UiThread
    public PerformanceTabActivity_ViewBinding(final PerformanceTabActivity target, View source) {
        this.target = target;

        View view;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.imgBack, "method 'onClick'");
        viewImgBack = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // on back triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        PerformanceTabActivity target = this.target;
        // A second unbind throws, because the first one has already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.mChart = null;
        target.tabLayout = null;

        // Clearing the listener drops the listener's reference to the activity held by the view.
        viewImgBack.setOnClickListener(null);
        viewImgBack = null;
    }
}
