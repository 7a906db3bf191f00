/*
 * Shows works in a list that callers append to with addItems and empty with clearItems, and every
 * change redraws all rows. Each row is filled from one item's getters, and a tap reports the item
 * and the row's current position to the listener. The adapter keeps no other state, so the list
 * shows exactly what was appended, in that order.
 */
package com.belmeto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.HomeworkItem;
import com.belmeto.utils.DateUtils;

import java.util.ArrayList;

/** A list of works: each row shows the title, type and subject, class and due date. */
public class PreviousWorkAdapterNew extends RecyclerView.Adapter<PreviousWorkAdapterNew.ViewHolder> {

    /** Receives a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(View v, HomeworkItem item, int pos);
    }

    /**
     * Owns its list: callers' lists are copied in element by element, so clearing or reusing a
     * caller's list later does not change the rows.
     */
    private final ArrayList<HomeworkItem> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public PreviousWorkAdapterNew(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<HomeworkItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so no Context has to be stored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_previous_work, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HomeworkItem item = items.get(position);
        holder.txtTitle.setText(item.getTitle());
        // Plain string concatenation means a null type or subject shows as the word "null", for
        // example "null - Maths".
        holder.txtType.setText(item.getType() + " - " + item.getSubject());
        holder.txtClass.setText(item.getClassName());
        // The date must carry a time part (MM/dd/yyyy HH:mm:ss) and is shown as abbreviated month,
        // two-digit day and year. Unlike the notice list, this value is passed on with no empty
        // check.
        holder.txtDate.setText(DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", item.getDate(), "MMM dd, yyyy"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at tap time and can be NO_POSITION (-1) if the row is
                // leaving the list.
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
        final TextView txtType;
        final TextView txtClass;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_work_title);
            txtType = itemView.findViewById(R.id.txt_work_type);
            txtClass = itemView.findViewById(R.id.txt_work_class);
            txtDate = itemView.findViewById(R.id.txt_work_date);
        }
    }
}
