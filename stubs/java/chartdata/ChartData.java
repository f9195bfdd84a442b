// Stand-in for the chart library's LineData (library not served here): the data sets a chart shows.
package chartdata;

import java.util.ArrayList;
import java.util.List;

public class ChartData {
    private final List<ChartDataSet> dataSets;

    public ChartData(List<ChartDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ChartDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** The data sets' entries changed: nothing is cached here, so nothing to recompute. */
    public void notifyDataChanged() {
    }
}
