/*
 * Stores the timetable screen's two lists and two labels into the activity's fields, found under
 * the window's decor view or under a given root; unbind nulls them again. No listeners are set, so
 * nothing else needs undoing.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmeto.R;

/**
 * Binds the timetable list, the week strip and the date and empty labels. Each view must exist in
 * the layout, or ButterKnife throws while binding.
 */
public class TimeTableActivity_ViewBinding implements Unbinder {
    private TimeTableActivity target;

    @UiThread
    public TimeTableActivity_ViewBinding(TimeTableActivity target) {
        // Must run after the layout is set, or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TimeTableActivity_ViewBinding(TimeTableActivity target, View source) {
        this.target = target;

        // These are two separate RecyclerViews, and both ids, recycler_view and
        // recycler_view_second, must be present.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRecyclerViewTime = Utils.findRequiredViewAsType(source, R.id.recycler_view_second, "field 'mRecyclerViewTime'", RecyclerView.class);
        target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'mTxtDate'", TextView.class);
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.txt_empty, "field 'mTxtEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        TimeTableActivity target = this.target;
        // A second unbind throws, because target is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from keeping references to the old views.
        target.mRecyclerView = null;
        target.mRecyclerViewTime = null;
        target.mTxtDate = null;
        target.mTxtEmpty = null;
    }
}
