// Stand-in for the chart library's XAxis (library not served here): only the members this app sets.
package com.github.mikephil.charting.components;

import charts.ChartAxis;

public class XAxis extends ChartAxis {
    /** Label position (the app sets 2). */
    public int position;
}
