/*
 * Shows test results straight from a JSON array given to the constructor, one object per row. Rows
 * are read from the array only when bound, and the adapter has no method to add or replace
 * results. A different set of results therefore means a new adapter.
 */
package com.belmeto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeto.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A subject's test results as the server sends them: each row shows "TestName" (after the
 * "StudentName" of a class's results), "TestDate" and "MarksObtained / MaxMarks".
 */
public class TestResultAdapter extends RecyclerView.Adapter<TestResultAdapter.ViewHolder> {

    /**
     * Kept by reference, so the row count follows the caller's array. Changes to it appear only
     * after the caller notifies this adapter.
     */
    private final JsonArray results;

    public TestResultAdapter(JsonArray results) {
        this.results = results;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_test_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every element must be a JSON object, or getAsJsonObject throws IllegalStateException.
        JsonObject item = results.get(position).getAsJsonObject();
        String name = item.get("TestName").getAsString();
        // The student name is optional. With "StudentName" X and "TestName" Unit 1 the text is "X
        // - Unit 1", and without it the text is just "Unit 1". "TestName" itself is required.
        holder.txtName.setText(item.has("StudentName") ? item.get("StudentName").getAsString() + " - " + name : name);
        holder.txtDate.setText(item.get("TestDate").getAsString());
        // The marks are shown as sent. MarksObtained 18 and MaxMarks 25 give "18 / 25", and a
        // number sent as 18.0 would show as "18.0".
        holder.txtMarks.setText(item.get("MarksObtained").getAsString() + " / " + item.get("MaxMarks").getAsString());
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtName;
        final TextView txtDate;
        final TextView txtMarks;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_test_name);
            txtDate = itemView.findViewById(R.id.txt_test_date);
            txtMarks = itemView.findViewById(R.id.txt_test_marks);
        }
    }
}
