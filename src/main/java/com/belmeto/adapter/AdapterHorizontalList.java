/*
 * Holds the days given to setItems and binds each to a row_day cell, sizing every cell to a
 * seventh of the list's width. Each cell is coloured by whether its day number matches the item's
 * selectedDay. Taps go straight to the listener with the cell, the item and the position.
 */
package com.belmeto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.DayItem;
import com.belmeto.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The week strip above a timetable: seven days, each showing its short name and day of month.
 * The selected day is drawn white on the theme colour. The seven days share the list's width
 * equally.
 */
public class AdapterHorizontalList extends RecyclerView.Adapter<AdapterHorizontalList.ViewHolder> {

    /** Receives a tap on a day; dateCard is the day's view, which holds R.id.txtDate. */
    public interface OnDateClickListener {
        void onDateClick(View dateCard, DayItem item, int position);
    }

    private final Context context;
    /**
     * Kept to read its layout manager's width when cells are created, so a layout manager must be
     * set before the first cell is made.
     */
    private final RecyclerView recyclerView;
    private final OnDateClickListener listener;
    private final ArrayList<DayItem> items = new ArrayList<>();

    public AdapterHorizontalList(Context context, RecyclerView recyclerView, OnDateClickListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /** Replaces the days shown. */
    public void setItems(List<DayItem> list) {
        // The caller's elements are copied into items, so later changes to the caller's list are
        // not seen until setItems runs again.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_day, parent, false);
        // The layout manager's width is the list's, or the width the list is being measured to.
        if (recyclerView.getLayoutManager().getWidth() > 0) {
            // Integer division: a width of 1080 gives cells of 154 pixels, leaving 2 unused. At
            // width 0, the layout's own width stays.
            view.getLayoutParams().width = recyclerView.getLayoutManager().getWidth() / 7;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DayItem item = items.get(position);
        holder.txtDate.setText(item.dayName + "\n" + item.dayNum);
        // A plain string comparison of the two fields; every cell sets both colours because rows
        // are reused.
        if (item.dayNum.equals(item.selectedDay)) {
            holder.txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
            holder.txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
        } else {
            holder.txtDate.setTextColor(Color.BLACK);
            holder.txtDate.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it can be RecyclerView.NO_POSITION if the
                // item was removed before layout.
                listener.onDateClick(view, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}
