/*
 * Keeps an appendable list of timetable entries and binds each to a row_teacher_timetable row. The
 * row and its homework, syllabus and category views share one listener that passes the adapter
 * position, so the receiver tells them apart by the view it gets. The dot button instead opens a
 * popup, and the chosen item's id goes to the same listener in place of the position.
 */
package com.belmeto.adapter;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.belmeto.model.TimeTableEntry;

import java.util.ArrayList;

/**
 * The lectures of one class on one day, as an admin sees them. Each row shows the time, class,
 * subject and teacher, with buttons for work and syllabus, the class options ("Class Options")
 * and a "More" menu. A tap elsewhere on the row is reported with the row itself.
 */
public class AdminTecherTimeTableAdapter extends RecyclerView.Adapter<AdminTecherTimeTableAdapter.ViewHolder> {

    /**
     * Receives a tap on a row or one of its buttons. For the "More" button (btn_dot) pos is the
     * chosen menu option (1 to 8); otherwise it is the row's position.
     */
    public interface OnItemActionListener {
        void onItemAction(View view, TimeTableEntry entry, int pos);
    }

    private final ArrayList<TimeTableEntry> items = new ArrayList<>();
    private final OnItemActionListener listener;

    public AdminTecherTimeTableAdapter(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so a caller replacing the day's lectures calls clearItems first.
     */
    public void addItems(ArrayList<TimeTableEntry> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_teacher_timetable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TimeTableEntry entry = items.get(position);
        holder.txtTime.setText(entry.getTime());
        // Class and subject share one line, e.g. "7B - Science".
        holder.txtClass.setText(entry.getClassName() + " - " + entry.getSubjectName());
        holder.txtTeacher.setText(entry.getTeacherName());

        // Created per bind so it captures this row's entry; the position is read when tapped and
        // can be RecyclerView.NO_POSITION after a removal.
        View.OnClickListener rowAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemAction(view, entry, holder.getAdapterPosition());
            }
        };
        holder.itemView.setOnClickListener(rowAction);
        holder.btnHomework.setOnClickListener(rowAction);
        holder.btnSyllabus.setOnClickListener(rowAction);
        // All four views report through the same callback; only the view's id differs.
        holder.imgCategory.setOnClickListener(rowAction);
        // The dot button never reports directly; only a chosen menu item reaches the listener.
        holder.btnDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions(view, entry);
            }
        });
    }

    /** The "More" menu; its item ids are the option numbers AllTeacherTimeTableFragment handles. */
    private void showOptions(final View anchor, final TimeTableEntry entry) {
        // A new menu is built on every tap, anchored to the dot button.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popup.getMenu();
        // Each item's id and order are the same number, from 1 for Notice up to 8 for Appreciation
        // Card.
        menu.add(Menu.NONE, 1, 1, "Notice");
        menu.add(Menu.NONE, 2, 2, "Gallery");
        menu.add(Menu.NONE, 3, 3, "Diary");
        menu.add(Menu.NONE, 4, 4, "Attendance");
        menu.add(Menu.NONE, 5, 5, "Warning Card");
        menu.add(Menu.NONE, 6, 6, "Leaves");
        menu.add(Menu.NONE, 7, 7, "Performance");
        menu.add(Menu.NONE, 8, 8, "Appreciation Card");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The item id takes the position's place, e.g. choosing Leaves passes 6; the view
                // passed is the dot button, not the row.
                listener.onItemAction(anchor, entry, menuItem.getItemId());
                // Returning true marks the click as handled.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once, so binding only sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTime;
        final TextView txtClass;
        final TextView txtTeacher;
        final View btnHomework;
        final View btnSyllabus;
        final View imgCategory;
        final View btnDot;

        ViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txt_lecture_time);
            txtClass = itemView.findViewById(R.id.txt_lecture_class);
            txtTeacher = itemView.findViewById(R.id.txt_lecture_teacher);
            btnHomework = itemView.findViewById(R.id.btn_homework);
            btnSyllabus = itemView.findViewById(R.id.btn_syllabus);
            imgCategory = itemView.findViewById(R.id.img_category);
            btnDot = itemView.findViewById(R.id.btn_dot);
        }
    }
}
