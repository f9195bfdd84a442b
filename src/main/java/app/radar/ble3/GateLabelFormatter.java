/*
 * Turns a chart axis value into a gate label by truncating it to an int and prefixing "T0", so 3.7
 * gives "T03", 12 gives "T012" and 0 gives "T0".
 */
package app.radar.ble3;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class GateLabelFormatter extends ValueFormatter {
    @Override
    public final String getFormattedValue(float value) {
        int i = (int) value;
        return 0 != i ? "T0" + i : "T0";
    }
}
