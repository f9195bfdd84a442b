package app.radar;

import androidx.appcompat.widget.c0_2;

import app.chart.LabelFormatter;

public final class IntegerLabelFormatter extends LabelFormatter {

    @Override
    public String formatLabel(float v) {
        int value = (int) v;
        return value != 0 ? c0_2.g("", value) : "";
    }
}
