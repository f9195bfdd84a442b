// Stand-in for the chart library's axis value formatter (library not served here): one method, the label of an axis value.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /** The label shown for an axis value. */
    public abstract String format(float value);
}
