package com.github.mikephil.charting.formatter;

import java.util.Collection;

/**
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter, which no registry here serves: an axis
 * value is an index into the given labels.
 */
public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values.toArray(new String[0]);
    }

    /** The label at the value rounded to an index, or "" outside the labels. */
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        // Here 0.6 rounds to label 1; MPAndroidChart's formatter gives "" for any value that is
        // not whole.
        return index >= 0 && index < values.length ? values[index] : "";
    }
}
