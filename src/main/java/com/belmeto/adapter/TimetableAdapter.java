/*
 * Lists one day's lectures in a list that callers empty with clear and fill with addItems. Binding
 * fills the time and the "class - subject" line and sends five of the row's buttons to one
 * listener with the row position. The sixth, img_dot, opens a popup menu whose pick reaches the
 * same listener with the option number in place of the position. The listener must therefore check
 * the view it receives to know which meaning the number has.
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
import com.belmeto.model.TimetableItem;

import java.util.ArrayList;

/**
 * A teacher's lectures of one day. Each row shows the lecture time, class and subject, with
 * buttons for attendance, work, notices and syllabus, the lecture's option menu ("Menu") and a
 * "More" menu.
 */
public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.ViewHolder> {

    /**
     * Receives a tap on one of a row's buttons. For the "More" button (img_dot) position is the
     * chosen menu option (1 to 7, see showOptions); otherwise it is the row's position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, TimetableItem item, int position);
    }

    /**
     * Rows follow append order, and duplicates are kept.
     */
    private final ArrayList<TimetableItem> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public TimetableAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so showing another day takes clear first.
     */
    public void addItems(ArrayList<TimetableItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_timetable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TimetableItem item = items.get(position);
        holder.txtTime.setText(item.getLectureTime());
        // Plain concatenation, so a null class or subject name appears as "null".
        holder.txtClass.setText(item.getClassName() + " - " + item.getSubjectName());

        // One listener instance serves five views, and the callee tells them apart by the view
        // passed in. The row itself gets no click listener, so tapping outside the buttons does
        // nothing.
        View.OnClickListener buttonAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, item, holder.getAdapterPosition());
            }
        };
        holder.btnAttendance.setOnClickListener(buttonAction);
        holder.btnHomework.setOnClickListener(buttonAction);
        holder.btnNotice.setOnClickListener(buttonAction);
        holder.btnSyllabus.setOnClickListener(buttonAction);
        holder.imgMenu.setOnClickListener(buttonAction);
        // This button never reports directly. Only a menu pick does, and dismissing the menu
        // reports nothing.
        holder.imgDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions(view, item);
            }
        });
    }

    /**
     * The "More" menu; its item ids are the option numbers TimeTableActivity handles. Option 4
     * opens nothing there, so it is not offered.
     */
    private void showOptions(final View anchor, final TimetableItem item) {
        // The popup is anchored to the tapped button so it opens beside that lecture.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popup.getMenu();
        // The ids double as the option numbers sent out, and the order arguments keep them sorted.
        // Because 4 is skipped, a menu entry's id is not its list index: "Warning Card" is the
        // fourth entry but reports 5.
        menu.add(Menu.NONE, 1, 1, "Syllabus Covered");
        menu.add(Menu.NONE, 2, 2, "Notice");
        menu.add(Menu.NONE, 3, 3, "Diary");
        menu.add(Menu.NONE, 5, 5, "Warning Card");
        menu.add(Menu.NONE, 6, 6, "Performance");
        menu.add(Menu.NONE, 7, 7, "Appreciation Card");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The view passed is the anchor (img_dot) and the number is the menu id, not the
                // row position. Returning true marks the click as handled.
                listener.onItemClick(anchor, item, menuItem.getItemId());
                return true;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTime;
        final TextView txtClass;
        final View btnAttendance;
        final View btnHomework;
        final View btnNotice;
        final View btnSyllabus;
        final View imgMenu;
        final View imgDot;

        ViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txt_lecture_time);
            txtClass = itemView.findViewById(R.id.txt_lecture_class);
            btnAttendance = itemView.findViewById(R.id.btn_attendance);
            btnHomework = itemView.findViewById(R.id.btn_homework);
            btnNotice = itemView.findViewById(R.id.btn_notice);
            btnSyllabus = itemView.findViewById(R.id.btn_syllabus);
            imgMenu = itemView.findViewById(R.id.img_menu);
            imgDot = itemView.findViewById(R.id.img_dot);
        }
    }
}
