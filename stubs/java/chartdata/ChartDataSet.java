// Stand-in for the chart library's LineDataSet (library not served here): a labelled list of points with its style.
package chartdata;

import java.util.ArrayList;
import java.util.List;

import charts.ChartAxis.ChartAxisPosition;

public class ChartDataSet {
    public final String label;
    public List<ChartEntry> entries;
    public int color;
    public float lineWidth = 1f;
    public boolean drawCircles = true;
    public boolean drawValues = true;
    public boolean highlightEnabled = true;
    public boolean crosshairEnabled = true;
    public boolean fillEnabled = true;
    public ChartAxisPosition axisDependency = ChartAxisPosition.LEFT;

    public ChartDataSet(List<ChartEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void hideCircles() {
        drawCircles = false;
    }

    public void hideValues() {
        drawValues = false;
    }

    public List<ChartEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ChartEntry> entries) {
        this.entries = entries == null ? new ArrayList<>() : entries;
    }
}
