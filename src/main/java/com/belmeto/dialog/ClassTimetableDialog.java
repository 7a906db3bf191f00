/*
 * Shows a fixed list of ten period options and reports the tapped one, numbered from 1, to the
 * listener. The only state is isClassTeacher, which changes the sixth label, and the listener.
 */
package com.belmeto.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The option menu of one class period in the admin's teacher timetable. Lists options 1 to 10
 * and reports the chosen one. A class teacher takes the attendance; others only view it.
 */
public class ClassTimetableDialog extends DialogFragment {

    /**
     * Changes only the label of option 6. The number reported for it is 6 either way.
     */
    private boolean isClassTeacher;
    private OnOptionSelectedListener listener;

    /** Receives the chosen option (1 to 10). */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int which);
    }

    /** Needed by the fragment manager. */
    public ClassTimetableDialog() {
    }

    public ClassTimetableDialog(FragmentActivity activity, boolean isClassTeacher, OnOptionSelectedListener listener) {
        this.isClassTeacher = isClassTeacher;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Position i holds option i + 1, as AllTeacherTimeTableFragment.showClassActions numbers them.
        String[] labels = {
                "Syllabus Covered",
                "Work",
                "Notice",
                "Gallery",
                "Diary",
                isClassTeacher ? "Take Attendance" : "View Attendance",
                "Warning Card",
                "Appreciation Card",
                "Leave Applications",
                "Performance"
        };
        // setItems builds a plain list with no preselection. AlertDialog closes itself when an
        // item is tapped, so no dismiss call is needed.
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds 1 to the zero-based index: tapping "Take Attendance" or "View
                        // Attendance" at index 5 reports 6.
                        listener.onOptionSelected(which + 1);
                    }
                })
                .create();
    }
}
