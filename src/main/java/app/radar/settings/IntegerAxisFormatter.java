/*
 * Chart axis formatter that truncates each value toward zero, so 2.7 shows "2" and -1.5 shows
 * "-1", and leaves the label blank whenever the result is 0.
 */
package app.radar.settings;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class IntegerAxisFormatter extends ValueFormatter {

    @Override
    public final String getFormattedValue(float value) {
        int i = (int) value;
        return i != 0 ? "" + i : "";
    }
}
