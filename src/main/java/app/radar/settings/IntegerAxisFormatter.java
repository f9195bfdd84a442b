package app.radar.settings;

import androidx.appcompat.widget.c0_2;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class IntegerAxisFormatter extends ValueFormatter {

    @Override
    public final String format(float value) {
        int i = (int) value;
        return i != 0 ? c0_2.g("", i) : "";
    }
}
