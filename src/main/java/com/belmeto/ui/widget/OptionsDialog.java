/*
 * Builds an alert dialog titled Info whose list rows come from the options passed in. Each row
 * shows an icon, a title and, when the option has one, a colour swatch. The list is read only when
 * the dialog is created, so it must be supplied through the two-argument constructor before the
 * dialog is shown.
 */
package com.belmeto.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belmeto.R;
import com.belmeto.model.MenuOption;

import java.util.ArrayList;

/**
 * The info legend of a screen: one row per option with its icon, its title and, when it has
 * one, its colour.
 */
public class OptionsDialog extends DialogFragment {

    /**
     * Option rows in display order; the constructor stores the caller's list as it is given.
     */
    private ArrayList<MenuOption> options;

    /** Needed by the fragment manager. */
    public OptionsDialog() {
    }

    public OptionsDialog(Context context, ArrayList<MenuOption> options) {
        this.options = options;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resource 0 is passed because getView inflates its own row layout, so the adapter's
        // default text binding is never used.
        ArrayAdapter<MenuOption> adapter = new ArrayAdapter<MenuOption>(requireContext(), 0, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                // Recycled rows are reused as they are, so every branch below sets each view's
                // state; this is why the swatch's visibility is set in both cases.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.row_option_legend, parent, false);
                }
                MenuOption option = getItem(position);
                ((ImageView) row.findViewById(R.id.img_option_icon)).setImageResource(option.getIconResId());
                ((TextView) row.findViewById(R.id.txt_option_title)).setText(option.getTitle());
                View swatch = row.findViewById(R.id.view_option_color);
                // An empty hex hides the swatch with INVISIBLE, which keeps its space so the
                // titles stay aligned. Color.parseColor throws IllegalArgumentException for text
                // it cannot read.
                if (option.getColorHex().isEmpty()) {
                    swatch.setVisibility(View.INVISIBLE);
                } else {
                    swatch.setVisibility(View.VISIBLE);
                    swatch.setBackgroundColor(Color.parseColor(option.getColorHex()));
                }
                return row;
            }
        };
        // The adapter is set with a null listener, so a row tap runs no code of its own; OK only
        // closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle("Info")
                .setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
