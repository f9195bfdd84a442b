package app.radar;

import androidx.appcompat.widget.c0_2;

import com.github.mikephil.charting.formatter.ValueFormatter;

public final class IntegerLabelFormatter extends ValueFormatter {

    @Override
    public String format(float v) {
        int value = (int) v;
        return value != 0 ? c0_2.g("", value) : "";
    }
}
