/*
 * Accumulates SeenEntry pages and binds each to a row_seen_entry row with the entry's name and a
 * status word. It takes no taps.
 */
package com.belmeto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.SeenEntry;

import java.util.ArrayList;

/** Who saw a notice or video, or who attended: one name per row with "Seen" or "Attended" beside it. */
public class NoticeVideoSeenAdapter extends RecyclerView.Adapter<NoticeVideoSeenAdapter.ViewHolder> {

    /**
     * Filled only through setItems.
     */
    private final ArrayList<SeenEntry> items = new ArrayList<>();

    /** Appends one page of entries; the screen loads notice viewers in pages. */
    public void setItems(ArrayList<SeenEntry> list) {
        // Only adds: no method here clears items, so each call grows the list.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_seen_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SeenEntry item = items.get(position);
        holder.txtName.setText(item.getName());
        // Attended wins over Seen when both are set, e.g. an entry that was both attended and seen
        // shows "Attended".
        if (item.isAttended()) {
            holder.txtStatus.setText("Attended");
        } else if (item.isSeen()) {
            holder.txtStatus.setText("Seen");
        } else {
            // Clearing the text is needed because a recycled row may still show the previous
            // entry's status.
            holder.txtStatus.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtStatus;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_seen_name);
            txtStatus = itemView.findViewById(R.id.txt_seen_status);
        }
    }
}
