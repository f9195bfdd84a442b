// Stand-in for the chart library's YAxis (library not served here): only the members this app sets.
package com.github.mikephil.charting.components;

import charts.ChartAxis;

public class YAxis extends ChartAxis {
    /** Set true by the app next to the grid dash (meaning not shown by the callers; kept as set). */
    public boolean drawZeroLine;
}
