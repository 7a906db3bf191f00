/*
 * Builds a single-choice list of class names from the list given to the constructor, with the row
 * whose class id equals selectedClassId checked. A tap reports the pick to the listener twice,
 * first by index and then by id and name, and then closes the dialog. The dialog reads the class
 * list only when it is created, so the list must be filled before it is shown.
 */
package com.belmeto.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belmeto.model.PreviousWorkItem;

import java.util.ArrayList;

/**
 * Lets the user pick one class from a list, with the current class marked. A pick is reported
 * by position and by class id and name, and closes the dialog.
 */
public class ClassPickerDialog extends DialogFragment {

    private ArrayList<PreviousWorkItem> classes;
    /**
     * Compared with each class's getClassId to decide which row starts checked.
     */
    private int selectedClassId;
    private OnPickListener listener;

    /** Receives the picked class, first by list position, then by id and name. */
    public interface OnPickListener {
        void onItemSelected(int position);

        void onClassPicked(int id, String className);
    }

    /** Needed by the fragment manager. */
    public ClassPickerDialog() {
    }

    /**
     * @param mode the calling screen (e.g. "TimeTable"); the list looks the same for every mode
     */
    public ClassPickerDialog(FragmentActivity activity, ArrayList<PreviousWorkItem> classes, int selectedClassId,
                             String mode, OnPickListener listener) {
        this.classes = classes;
        this.selectedClassId = selectedClassId;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Names are built in list order, so a dialog index is also a list index. If no class
        // matches, checked stays -1 and no row is marked. With duplicate ids the last match wins.
        // For example, selectedClassId 7 found at index 2 checks the third row.
        String[] names = new String[classes.size()];
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = classes.get(i).getClassName();
            if (classes.get(i).getClassId() == selectedClassId) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Select class")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreviousWorkItem item = classes.get(which);
                        // The index is reported before the id and name, and dismiss comes last, so
                        // both callbacks run while the dialog is still open.
                        listener.onItemSelected(which);
                        listener.onClassPicked(item.getClassId(), item.getClassName());
                        dismiss();
                    }
                })
                .create();
    }
}
