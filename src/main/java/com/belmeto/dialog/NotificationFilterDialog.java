/*
 * Shows a single-choice list of read-status filters with the current one checked, and reports the
 * chosen value. LABELS and VALUES are parallel arrays, so a tapped index is translated to its
 * filter value before the listener sees it.
 */
package com.belmeto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Lets the user filter the notification list by read status: All (-1), Unread (0) or Read (1).
 * The current filter is preselected; a choice is passed to the listener and closes the dialog.
 */
public class NotificationFilterDialog extends DialogFragment {

    /**
     * Must stay the same length and order as VALUES, because one index reads both arrays.
     */
    private static final String[] LABELS = {"All", "Unread", "Read"};
    private static final int[] VALUES = {-1, 0, 1};

    private int selectedStatus;
    private OnFilterSelectedListener listener;

    /** Receives the chosen filter value (-1 all, 0 unread, 1 read). */
    public interface OnFilterSelectedListener {
        void onFilterSelected(int filter);
    }

    /** Needed by the fragment manager. */
    public NotificationFilterDialog() {
    }

    public NotificationFilterDialog(Context context, int selectedStatus, OnFilterSelectedListener listener) {
        this.selectedStatus = selectedStatus;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Finds the index of the current filter. For example, selectedStatus 0 gives checked 1, so
        // "Unread" starts marked. A value not in VALUES leaves checked at -1 and nothing marked.
        int checked = -1;
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == selectedStatus) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Filter notifications")
                .setSingleChoiceItems(LABELS, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped index is mapped back to its value: tapping "Read" at index 2
                        // sends 1. The dialog closes right after.
                        listener.onFilterSelected(VALUES[which]);
                        dismiss();
                    }
                })
                .create();
    }
}
