/*
 * Assigns NoticeSeenActivity's list and label fields from views found by id in the source view,
 * and fails if either is missing or has another type. unbind clears both fields.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmeto.R;

public class NoticeSeenActivity_ViewBinding implements Unbinder {
  private NoticeSeenActivity target;

  public NoticeSeenActivity_ViewBinding(NoticeSeenActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.txtSeenBy = Utils.findRequiredViewAsType(source, R.id.txtSeenBy, "field 'txtSeenBy'", TextView.class);
  }

  @Override
  public void unbind() {
    NoticeSeenActivity target = this.target;
    // Clearing target first makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.txtSeenBy = null;
  }
}
