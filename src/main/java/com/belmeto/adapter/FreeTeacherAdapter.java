/*
 * Keeps an appendable list of FreeTeacher items and shows each one's teacher name in a
 * row_free_teacher row. A tapped row's view and item go to the listener.
 */
package com.belmeto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.FreeTeacher;

import java.util.ArrayList;

/** The teachers who are free on the chosen day, one name per row. */
public class FreeTeacherAdapter extends RecyclerView.Adapter<FreeTeacherAdapter.ViewHolder> {

    /** Receives a tap on a row. */
    public interface OnTeacherClickListener {
        /**
         * No position is passed; the item itself identifies the teacher.
         */
        void onTeacherClick(View view, FreeTeacher item);
    }

    private final ArrayList<FreeTeacher> items = new ArrayList<>();
    private final OnTeacherClickListener listener;

    public FreeTeacherAdapter(OnTeacherClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list and redraws, leaving no rows.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to what is already there; call clearItems first to show a new day's teachers.
     */
    public void addItems(ArrayList<FreeTeacher> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_free_teacher, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FreeTeacher item = items.get(position);
        holder.txtName.setText(item.getTeacherName());
        // Made per bind so the listener captures this row's item; rebinding a recycled row
        // replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTeacherClick(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the name view once per row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_teacher_name);
        }
    }
}
