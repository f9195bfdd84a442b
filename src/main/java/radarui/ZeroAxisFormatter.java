package radarui;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Axis labels as whole numbers; the 0 label is left empty (kind 0, the only one used). */
public final class ZeroAxisFormatter extends ValueFormatter {

    public final int kind;

    public ZeroAxisFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String getFormattedValue(float value) {
        int i = (int) value;
        return i != 0 ? String.valueOf(i) : "";
    }
}
