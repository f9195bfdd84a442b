/*
 * Holds the data screen's views: the radar image, two line charts, the distance label, two value
 * texts and three tappable texts. They are looked up by id once, so the activity reads fields
 * instead of searching the tree each time. inflate is the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.quaverel.assistant.R;

/** View binding of activity_rd03lv2_data. */
public final class ActivityRd03lv2DataBinding {
    public final LinearLayout root;
    public final ImageView radarImageView;
    public final LineChart energyChartView;
    public final LineChart distanceChartView;
    public final TextView distanceLabel;
    public final TextView farthestRangeValue;
    public final TextView unmannedTimeValue;
    public final TextView buttonOne;
    public final TextView buttonTwo;
    public final TextView buttonThree;

    private ActivityRd03lv2DataBinding(LinearLayout root) {
        this.root = root;
        // Each lookup gives null when the layout has no view with that id, so a renamed id shows
        // up later as a null field rather than failing here.
        this.radarImageView = root.findViewById(R.id.radarImageView);
        this.energyChartView = root.findViewById(R.id.energyChartView);
        this.distanceChartView = root.findViewById(R.id.distanceChartView);
        this.distanceLabel = root.findViewById(R.id.distanceLabel);
        this.farthestRangeValue = root.findViewById(R.id.farthestRangeValue);
        this.unmannedTimeValue = root.findViewById(R.id.unmannedTimeValue);
        this.buttonOne = root.findViewById(R.id.buttonOne);
        this.buttonTwo = root.findViewById(R.id.buttonTwo);
        this.buttonThree = root.findViewById(R.id.buttonThree);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ActivityRd03lv2DataBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_rd03lv2_data, null, false);
        // The cast needs the layout's top element to be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new ActivityRd03lv2DataBinding((LinearLayout) view);
    }
}
