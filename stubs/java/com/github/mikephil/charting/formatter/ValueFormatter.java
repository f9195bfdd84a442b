// Stand-in for the chart library's ValueFormatter (library not served here): the label of an axis value.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** The label shown for an axis value. */
    public abstract String getFormattedValue(float value);
}
