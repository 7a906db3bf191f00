/*
 * Connects CommentActivity's view fields to the views in its layout and routes taps on the
 * add-comment image to the activity's onClick. The constructor does all the binding at once and
 * keeps the target and the clicked view. unbind clears every field and removes the listener. It
 * works only once per binding, because a second call finds the target already null and throws.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmeto.R;

/**
 * Binds CommentActivity's views and the add-comment click. Each view must exist in the layout, or
 * ButterKnife throws while binding.
 */
public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    /**
     * Kept so that unbind can remove the click listener from this view.
     */
    private View viewImgAddComment;

    public CommentActivity_ViewBinding(final CommentActivity target, View source) {
        this.target = target;

        View view;
        target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mActionBarToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.layoutNoRecord, "field 'mLayoutNoRecord'", RelativeLayout.class);
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'mTxtEmpty'", TextView.class);
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
        target.mEdtAddComment = Utils.findRequiredViewAsType(source, R.id.edtAddComment, "field 'mEdtAddComment'", EditText.class);
        // The untyped lookup is used because this one view needs both a field and a click
        // listener; the typed cast follows on the next line.
        view = Utils.findRequiredView(source, R.id.imgAddComment, "field 'mImgAddComment' and method 'onClick'");
        target.mImgAddComment = Utils.castView(view, R.id.imgAddComment, "field 'mImgAddComment'", ImageView.class);
        viewImgAddComment = view;
        // DebouncingOnClickListener ignores further taps until the current one has been handled,
        // so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mImgHW = Utils.findRequiredViewAsType(source, R.id.imgHW, "field 'mImgHW'", ImageView.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        // A second unbind throws here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this first means the binding no longer holds the activity.
        this.target = null;

        target.mActionBarToolbar = null;
        target.mRecyclerView = null;
        target.mLayoutNoRecord = null;
        target.mTxtEmpty = null;
        target.mSwipeLayout = null;
        target.mEdtAddComment = null;
        target.mImgAddComment = null;
        target.mImgHW = null;

        // The listener captures target, so it is removed before the view reference is dropped;
        // otherwise the view would keep the activity reachable.
        viewImgAddComment.setOnClickListener(null);
        viewImgAddComment = null;
    }
}
