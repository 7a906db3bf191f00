/*
 * Keeps notices in one growing list that callers fill page by page through addItems or setNotices
 * and empty with clear. Every change redraws all rows. Binding fills a row from its notice and
 * sends a tap to the listener with that notice and the row's position at the time of the tap.
 * Notices appear in the order they were appended, and a page appended twice appears twice.
 */
package com.belmeto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.Notice;
import com.belmeto.utils.DateUtils;

import java.util.ArrayList;

/** A list of notices: each row shows the title, the description and the date. */
public class PreviousNoticeAdapter extends RecyclerView.Adapter<PreviousNoticeAdapter.ViewHolder> {

    /** Receives a tap on a row. */
    public interface OnNoticeClickListener {
        void onItemClick(View view, Notice notice, int pos);
    }

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    private final OnNoticeClickListener listener;
    private final ArrayList<Notice> items = new ArrayList<>();

    public PreviousNoticeAdapter(Context context, OnNoticeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Appends after the rows already shown and never replaces them, and a null list throws from
     * addAll. notifyDataSetChanged rebinds every row, not only the new ones.
     */
    public void addItems(ArrayList<Notice> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Appends one page of notices; the screen loads them in pages. */
    public void setNotices(ArrayList<Notice> list) {
        addItems(list);
    }

    /**
     * Redraws every row from the list as it stands, for example after a held notice was changed in
     * place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_notice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Notice item = items.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.txtDescription.setText(item.getDescription());
        // TextUtils.isEmpty is true for both null and "", so a missing date never reaches the
        // parser. Double quotes are removed before the value is parsed as MM/dd/yyyy.
        if (!TextUtils.isEmpty(item.getDate())) {
            holder.txtDate.setText(DateUtils.reformatDate("MM/dd/yyyy", item.getDate().replace("\"", ""), "MMM dd, yyyy"));
        } else {
            // The field is set to empty because rows are recycled, and otherwise a previous
            // notice's date would stay visible.
            holder.txtDate.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not at bind time, so it follows later
                // moves. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
                listener.onItemClick(view, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtDescription;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_notice_title);
            txtDescription = itemView.findViewById(R.id.txt_notice_description);
            txtDate = itemView.findViewById(R.id.txt_notice_date);
        }
    }
}
