package app.radar.settings;

import androidx.appcompat.widget.c0_2;

import chart.LabelFormatter;

public final class IntegerAxisFormatter extends LabelFormatter {

    @Override
    public final String getLabel(float value) {
        int i = (int) value;
        return i != 0 ? c0_2.g("", i) : "";
    }
}
