/*
 * Chart labels as truncated integers, with no label for zero: 3.7 gives "3", and 0.4 gives none.
 */
package app.radar;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class IntegerLabelFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float v) {
        int value = (int) v;
        return value != 0 ? "" + value : "";
    }
}
