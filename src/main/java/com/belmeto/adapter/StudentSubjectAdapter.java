/*
 * Shows one subject name per row from JSON objects that setItems puts in place of the whole list.
 * A tap hands the listener that row's full object, so the callee can read any field the server
 * sent, such as "SubjectId". Nothing is parsed ahead of time, and each object is read only when
 * its row is bound.
 */
package com.belmeto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A student's subjects as the server sends them ({"SubjectId", "SubjectName"}), one name per row.
 */
public class StudentSubjectAdapter extends RecyclerView.Adapter<StudentSubjectAdapter.ViewHolder> {

    /** Receives a tap on a subject's row. */
    public interface OnSubjectClickListener {
        void onSubjectClick(View view, JsonObject subject);
    }

    private final ArrayList<JsonObject> items = new ArrayList<>();
    private final OnSubjectClickListener listener;

    public StudentSubjectAdapter(OnSubjectClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list rather than appending to it: clear runs before addAll, so calling it again
     * with a fresh reply never mixes two subject lists. A null list throws.
     */
    public void setItems(ArrayList<JsonObject> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student_subject, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JsonObject item = items.get(position);
        // "SubjectName" must be present as a JSON primitive. A missing key makes get return null
        // and throws NullPointerException, and a JSON null throws UnsupportedOperationException
        // from getAsString.
        holder.txtSubject.setText(item.get("SubjectName").getAsString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole object is passed, not only the name shown.
                listener.onSubjectClick(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtSubject;

        ViewHolder(View itemView) {
            super(itemView);
            txtSubject = itemView.findViewById(R.id.txt_subject_name);
        }
    }
}
