/*
 * Looks up the date text and FAB inside the fragment's layout when constructed, attaches debounced
 * click listeners that call back into the fragment, and detaches them on unbind. Unbind must come
 * after construction, and only once.
 */
package com.belmeto.Fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmeto.R;

/**
 * Routes taps on the date text to the no-arg onClick (the date picker) and taps on the FAB to
 * onClick(View) (the class picker). The debouncing listener ignores rapid repeated taps.
 */
public class AllTeacherTimeTableFragment_ViewBinding implements Unbinder {
    private AllTeacherTimeTableFragment target;

    /**
     * Kept only so unbind can remove the listener it set.
     */
    private View viewDate;

    private View viewFab;

    @UiThread
    public AllTeacherTimeTableFragment_ViewBinding(final AllTeacherTimeTableFragment target, View source) {
        this.target = target;

        View view;
        // Throws when source has no R.id.date view; the description string names the binding in
        // that error message.
        view = Utils.findRequiredView(source, R.id.date, "method 'onClick'");
        viewDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.fab, "method 'onClick'");
        viewFab = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws. Removing the click listeners stops the views from holding a
        // reference to the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the listeners are removed, so any later unbind fails at the check above.
        target = null;

        viewDate.setOnClickListener(null);
        viewDate = null;
        viewFab.setOnClickListener(null);
        viewFab = null;
    }
}
