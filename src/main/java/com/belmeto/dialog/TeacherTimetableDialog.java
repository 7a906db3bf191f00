/*
 * Shows a lecture's option ids as a list dialog and hands the tapped id back to the caller. The
 * three-argument constructor stores the id list and the listener, and only that constructor sets
 * them, so the dialog has to be built with it before it is shown. onCreateDialog turns each id
 * into a label through getLabel, keeping the labels in the same order as the ids. A tap at row
 * which is then resolved with menuOptions.get(which) and passed to OnOptionSelectedListener.
 */
package com.belmeto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * The option menu of one lecture in the teacher's timetable. It lists the option ids the lecture
 * offers (TimetableItem.getMenuOptions()) by label and reports the chosen id.
 */
public class TeacherTimetableDialog extends DialogFragment {

    private ArrayList<Integer> menuOptions;
    private OnOptionSelectedListener listener;

    /** Receives the chosen option id (1 to 8). */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int optionId);
    }

    /** Needed by the fragment manager. */
    public TeacherTimetableDialog() {
    }

    public TeacherTimetableDialog(Context context, ArrayList<Integer> menuOptions, OnOptionSelectedListener listener) {
        this.menuOptions = menuOptions;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The labels array has one slot per id in the same order, so one row position indexes both
        // lists; for ids [1, 4] the labels are ["Attendance", "Syllabus Covered"].
        String[] labels = new String[menuOptions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getLabel(menuOptions.get(i));
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, so with ids [1, 4] a tap on the
                        // second row sends 4.
                        listener.onOptionSelected(menuOptions.get(which));
                    }
                })
                .create();
    }

    /** The label of an option id, named after the screen TimeTableActivity opens for it. */
    private static String getLabel(int optionId) {
        switch (optionId) {
            case 1:
                return "Attendance";
            case 2:
                return "Work";
            case 3:
                return "Notice";
            case 4:
                return "Syllabus Covered";
            case 5:
                return "Diary";
            case 6:
                return "Warning Card";
            case 7:
                return "Appreciation Card";
            case 8:
                return "Performance";
            default:
                // An id outside 1 to 8 still gets a row, labelled with its number (9 becomes "9"),
                // so row positions keep matching the ids.
                return String.valueOf(optionId);
        }
    }
}
