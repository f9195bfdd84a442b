// Stand-in for the chart library's Description (library not served here): only the members this app sets.
package com.github.mikephil.charting.components;

public class Description {
    public boolean enabled = true;
    public String text = "";

    /** Called once after the text is set (styling; meaning not shown by the callers): no effect here. */
    public void applyStyle() {
    }
}
