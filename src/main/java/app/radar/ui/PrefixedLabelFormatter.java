/*
 * Labels a chart value by truncating it to an int and prefixing "T0", so 3.7 gives "T03" and
 * anything that truncates to 0 gives just "T0".
 */
package app.radar.ui;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class PrefixedLabelFormatter extends ValueFormatter {
    @Override
    public final String getFormattedValue(float value) {
        int index = (int) value;
        if (index != 0) {
            return "T0" + index;
        }
        return "T0";
    }
}
