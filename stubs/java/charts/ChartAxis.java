// Stand-in for the chart library's axis base (library not served here): only the members this app sets.
package charts;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** What the x and y axes share: shown or not, grid dash, range, label count, label formatter. */
public class ChartAxis {
    /** Which y axis a data set is drawn against. */
    public enum ChartAxisPosition {
        LEFT, RIGHT
    }

    public boolean enabled = true;
    public DashPathEffect gridDashPathEffect;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public boolean drawLabels = true;
    public ValueFormatter valueFormatter;
    public float axisMinimum;
    public float axisMaximum;
    public int labelCount = 6;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }
}
