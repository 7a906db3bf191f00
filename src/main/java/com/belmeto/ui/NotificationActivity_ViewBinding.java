/*
 * Connects NotificationActivity to its layout. It finds the no-record layout and the recycler by
 * id and stores them in the activity's fields, and routes fab clicks to the activity's OnClick
 * through a debouncing listener. unbind reverses this, clearing those fields and the click
 * listener. The target field doubles as a guard, so a second unbind throws IllegalStateException.
 */
package com.belmeto.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmeto.R;

public class NotificationActivity_ViewBinding implements Unbinder {
  private NotificationActivity target;

  private View fabView;

  public NotificationActivity_ViewBinding(final NotificationActivity target, View source) {
    this.target = target;

    View view;
    target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    target.mRecyclerNotification = Utils.findRequiredViewAsType(source, R.id.recyclerNotification, "field 'mRecyclerNotification'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab, "method 'OnClick'");
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutNoRecord = null;
    target.mRecyclerNotification = null;

    // Clearing the listener drops the click handler's reference to the activity.
    fabView.setOnClickListener(null);
    fabView = null;
  }
}
