// Stand-in for the chart library's Description (library not served here): only the members this app sets.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    private String text = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Called once after the text is set, as the app styles its descriptions: no effect here. */
    public void applyStyle() {
    }
}
