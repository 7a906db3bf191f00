package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/** Stand-in for MPAndroidChart's XAxis, which no registry here serves: the formatter of its labels. */
public class XAxis {

    private IndexAxisValueFormatter valueFormatter;

    public void setValueFormatter(IndexAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Null until set here; MPAndroidChart's axis returns a default formatter instead.
     */
    public IndexAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
