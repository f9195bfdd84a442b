/*
 * Holds the views of the Rd03 data screen exactly as the constructor's caller passes them in; it
 * does no inflating or id lookup of its own, so every field is whatever the caller supplied, null
 * included.
 */
package app.radar.binding;

import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

/** View binding of the Rd03 data screen (layout activity_rd03_data). */
public final class Rd03DataBinding {
    public final ScrollView root;
    public final LineChart chart1;
    public final LineChart chart2;
    public final ImageView ivState;
    public final TextView tvDistance;
    public final TextView tvMaxGate;
    public final TextView tvRead;
    public final TextView tvReboot;
    public final TextView tvSetParams;
    public final TextView tvUnmannedDuration;

    /**
     * The final int parameter is neither stored nor read, so callers may pass any value.
     */
    public Rd03DataBinding(ScrollView root, LineChart chart1, LineChart chart2, ImageView ivState, TextView tvDistance,
            TextView tvMaxGate, TextView tvRead, TextView tvReboot, TextView tvSetParams, TextView tvUnmannedDuration,
            int unused) {
        this.root = root;
        this.chart1 = chart1;
        this.chart2 = chart2;
        this.ivState = ivState;
        this.tvDistance = tvDistance;
        this.tvMaxGate = tvMaxGate;
        this.tvRead = tvRead;
        this.tvReboot = tvReboot;
        this.tvSetParams = tvSetParams;
        this.tvUnmannedDuration = tvUnmannedDuration;
    }
}
