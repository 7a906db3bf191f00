/*
 * Holds the students of a search in a list that callers refill with clearItems then addItems.
 * Binding fills a row and connects every tappable view to one shared listener. The "More" button
 * instead opens a popup menu whose choice is sent through the same listener with the option number
 * where the row position would go. The receiving side must therefore look at the tapped view to
 * tell a row position from a menu option.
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
import com.belmeto.model.StudentRecord;

import java.util.ArrayList;

/**
 * The students found by a search. Each row shows the name, class and contact number, with
 * buttons for attendance, work and notices and a "More" menu.
 */
public class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentAdapter.ViewHolder> {

    /**
     * Receives a tap on a row or one of its views. For the "More" button (btn_dot) position is
     * the chosen menu option (1 to 6); otherwise it is the row's position.
     */
    public interface ItemActionListener {
        void onItemAction(View view, StudentRecord item, int position);
    }

    /**
     * Rows are shown in append order, and nothing here removes duplicates across pages.
     */
    private final ArrayList<StudentRecord> items = new ArrayList<>();
    private final ItemActionListener listener;

    public SearchStudentAdapter(ItemActionListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and does not replace, so a new search needs clearItems first or the old results stay
     * above the new ones.
     */
    public void addItems(ArrayList<StudentRecord> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_student, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StudentRecord item = items.get(position);
        holder.txtName.setText(item.getName());
        holder.txtClass.setText(item.getClassName());
        holder.txtContactNumber.setText(item.getContactNumber());

        // One listener instance serves the row and four of its views. All of them pass the same
        // item and row position, so the callee can tell them apart only by the view it receives,
        // such as its id.
        View.OnClickListener rowAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemAction(view, item, holder.getAdapterPosition());
            }
        };
        holder.itemView.setOnClickListener(rowAction);
        // Setting a listener on the number makes it clickable on its own, so a tap there reports
        // the number's view rather than the row's.
        holder.txtContactNumber.setOnClickListener(rowAction);
        holder.btnAttendance.setOnClickListener(rowAction);
        holder.btnHomework.setOnClickListener(rowAction);
        holder.btnNotice.setOnClickListener(rowAction);
        // This button never calls the listener directly. Only a pick in its menu does, and a
        // dismissed menu reports nothing.
        holder.btnDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptions(view, item);
            }
        });
    }

    /** The "More" menu; its item ids are the option numbers SearchStudentActivity handles. */
    private void showOptions(final View anchor, final StudentRecord item) {
        // The popup is anchored to the tapped button, so it opens beside that row.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popup.getMenu();
        // Each item's id is the value the listener receives, and the matching order argument keeps
        // the list in the same sequence. For example, "Fee Details" reports 5. Renumbering an id
        // changes what the callee acts on.
        menu.add(Menu.NONE, 1, 1, "Performance");
        menu.add(Menu.NONE, 2, 2, "Gallery");
        menu.add(Menu.NONE, 3, 3, "Warning Cards");
        menu.add(Menu.NONE, 4, 4, "Leaves");
        menu.add(Menu.NONE, 5, 5, "Fee Details");
        menu.add(Menu.NONE, 6, 6, "Call");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The anchor, which is the "More" button, is passed as the view, and the third
                // argument is the menu id, not the row position. Returning true marks the click as
                // handled.
                listener.onItemAction(anchor, item, menuItem.getItemId());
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
        final TextView txtName;
        final TextView txtClass;
        final TextView txtContactNumber;
        final View btnAttendance;
        final View btnHomework;
        final View btnNotice;
        final View btnDot;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_student_name);
            txtClass = itemView.findViewById(R.id.txt_student_class);
            txtContactNumber = itemView.findViewById(R.id.txt_contactNumber);
            btnAttendance = itemView.findViewById(R.id.btn_attandance);
            btnHomework = itemView.findViewById(R.id.btn_homework);
            btnNotice = itemView.findViewById(R.id.btn_notice);
            btnDot = itemView.findViewById(R.id.btn_dot);
        }
    }
}
