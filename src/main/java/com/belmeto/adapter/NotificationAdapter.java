/*
 * Accumulates NotificationItem pages and binds each to a row_notification row styled by its read
 * state. Taps report the item, its position and its read state at tap time. updateItem swaps in a
 * changed item by id and redraws only that row, so marking one item read does not rebind the whole
 * list.
 */
package com.belmeto.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.NotificationItem;

import java.util.ArrayList;

/**
 * The notification list. Unread rows have a bold title on a tinted background; read rows are
 * plain.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Parsed once for the class and reused by every unread row.
     */
    private static final int UNREAD_BACKGROUND = Color.parseColor("#E3F2FD");

    /**
     * Receives a tap on a row. isSelected is whether the item was already read when it was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, NotificationItem item, int position, boolean isSelected);
    }

    private final ArrayList<NotificationItem> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public NotificationAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Appends one page of notifications; the screen loads them in pages. */
    public void setNotifications(ArrayList<NotificationItem> list) {
        // Appends; use clear to start over.
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Redraws the row of the item with the same id, e.g. after it was marked read. */
    public void updateItem(NotificationItem item) {
        // Scans for the first item with the same id; with no match, nothing changes and no row
        // redraws.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                items.set(i, item);
                // Only that row is rebound, which restyles it from the new item's read state.
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NotificationItem item = items.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtMessage.setText(item.getMessage());
        holder.txtDate.setText(item.getDate());
        // Both branches set the typeface and background because rows are reused; skipping one
        // would leave a read row bold or tinted.
        if (item.isRead()) {
            holder.txtTitle.setTypeface(null, Typeface.NORMAL);
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.txtTitle.setTypeface(null, Typeface.BOLD);
            holder.itemView.setBackgroundColor(UNREAD_BACKGROUND);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isRead is checked when tapped, on the item captured at bind, so it reports the
                // state before any change the listener makes.
                listener.onItemClick(view, item, holder.getAdapterPosition(), item.isRead());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three text views once per row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtMessage;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_notification_title);
            txtMessage = itemView.findViewById(R.id.txt_notification_message);
            txtDate = itemView.findViewById(R.id.txt_notification_date);
        }
    }
}
