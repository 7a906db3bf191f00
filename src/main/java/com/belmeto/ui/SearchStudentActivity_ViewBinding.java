/*
 * Binds SearchStudentActivity's annotated fields and click handler to views in a layout, then
 * undoes that on unbind. The constructor looks up each view by id, casts it to the field's type
 * and assigns it into the activity; a missing or wrongly typed view fails with an exception naming
 * the field. Both the search box and the clear button forward clicks to target.onClick, and their
 * views are kept so unbind can detach those listeners.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmeto.R;

public class SearchStudentActivity_ViewBinding implements Unbinder {
    private SearchStudentActivity target;

    private View viewEdtSearch;
    private View viewImgCross;

    public SearchStudentActivity_ViewBinding(final SearchStudentActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.edtSearch, "field 'edtSearch' and method 'onClick'");
        target.edtSearch = Utils.castView(view, R.id.edtSearch, "field 'edtSearch'", EditText.class);
        viewEdtSearch = view;
        // DebouncingOnClickListener ignores clicks that arrive too quickly after the previous one
        // before passing the view on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView, "field 'imgCross' and method 'onClick'");
        target.imgCross = Utils.castView(view, R.id.imageView, "field 'imgCross'", ImageView.class);
        viewImgCross = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerSearchStudent, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchStudentActivity target = this.target;
        // A second unbind throws because target was already cleared; afterwards the activity's
        // view fields are null and both click listeners are removed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtSearch = null;
        target.imgCross = null;
        target.mLayoutNoRecord = null;
        target.mRecyclerView = null;

        viewEdtSearch.setOnClickListener(null);
        viewEdtSearch = null;
        viewImgCross.setOnClickListener(null);
        viewImgCross = null;
    }
}
