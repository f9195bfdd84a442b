/*
 * Shows live radar readings on two display-only line charts: a per-gate chart (gates 0–15, scale
 * 0–100) holding the trigger and maintain threshold series, and a distance chart covering the last
 * 60 seconds on a 0–11.2 scale. onCreate takes the shared command object and its BLE manager and
 * wires three buttons. Only when the link is up does it also configure both charts and install a
 * report listener. onStart then registers for disconnects and starts a parameter read. Button
 * presses, reports and disconnects go to helper actions built with this activity and an index.
 * Those helpers share params, maxPoints, sampleInterval and distanceValues with the two update
 * methods. onDestroy destroys the shared command instance, stops the manager and removes the
 * disconnect listener.
 */
package com.quaverel.radar.Rd03lv2;

import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.RadarBLEManager;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Cmd;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;
import com.github.mikephil.charting.charts.LineChart;

import databinding.ActivityRd03lv2DataBinding;

import app.radar.ble.ActivityManager;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.radar.ble.DebouncedClickListener;

import radarui.ClickAction;
import radarui.DisconnectAction;
import radarui.ReportListener;
import radarui.ZeroAxisFormatter;

public class Rd03lV2DataActivity extends BaseActivity implements RadarBLEManager.LeDisconnectedListener {
    /**
     * Taken from the shared command object and may be null; onCreate, onStart and onDestroy all
     * check for null before making BLE calls.
     */
    public RadarBLEManager bleManager;
    public Rd03lV2Cmd cmd;
    /**
     * Becomes true only at the end of onCreate, and only when the manager was connected; the early
     * return leaves it false.
     */
    public boolean initialized;
    /**
     * Bound to the main looper, so posted actions run on the UI thread; its queue is emptied first
     * in onDestroy.
     */
    public Handler uiHandler;

    // 当前参数信息
    public Rd03lV2Params params;

    /**
     * maxPoints and sampleInterval describe one minute of distance samples: 480 points × 0.125 s =
     * 60 s, matching the distance chart's -60..0 x range; updateEnergyChart recomputes both from
     * the status reporting frequency.
     */
    public int maxPoints;
    public float sampleInterval;
    /**
     * Raw list of distance samples that becomes the distance chart's only data set; its capacity
     * is only a hint and does not cap its size.
     */
    public ArrayList distanceValues;

    public LineChart energyChart, distanceChart;
    public String defaultDistanceText;
    /**
     * At most two decimals, truncated (RoundingMode.DOWN); callers add 0.0001 first, so a gate
     * stored as 2.0999999 prints 2.1 instead of 2.09.
     */
    public NumberFormat numberFormat;

    public ActivityRd03lv2DataBinding binding;
    public ImageView radarImage;

    public final static int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRd03lv2DataBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        cmd = Rd03lV2Cmd.getSharedInstance();
        bleManager = cmd.manager;
        uiHandler = new Handler(Looper.getMainLooper());
        maxPoints = 480;
        sampleInterval = 0.125f;
        distanceValues = new ArrayList(maxPoints + 1);
        defaultDistanceText = getString(R.string.radar_0_meter);
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setRoundingMode(RoundingMode.DOWN);

        radarImage = (ImageView) binding.radarImageView;
        energyChart = (LineChart) binding.energyChartView;
        distanceChart = (LineChart) binding.distanceChartView;
        ((TextView) binding.distanceLabel).setText(defaultDistanceText);

        // Each button wraps a ClickAction carrying this activity and an index: buttonOne 0,
        // buttonTwo 1, buttonThree 2.
        binding.buttonThree.setOnClickListener(new DebouncedClickListener(new ClickAction(this,2)));
        binding.buttonOne.setOnClickListener(new DebouncedClickListener(new  ClickAction(this,0)));
        binding.buttonTwo.setOnClickListener(new DebouncedClickListener(new  ClickAction(this,1)));

        // check state
        if (bleManager == null || bleManager.isDisconnected()) {
            // The buttons are already wired, but returning here leaves both charts unconfigured,
            // no report listener installed and initialized false.
            return;
        }
        // update title
        if (!TextUtils.isEmpty(bleManager.getName())) {
            setTitle(bleManager.getName());
        }
        // init energy chart
        LineChart chart = energyChart;
        // Touch, drag, zoom and highlight are all switched off, so the chart only displays data.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setDragDecelerationEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        // y left
        chart.getAxisRight().setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setGridDashedLine(new DashPathEffect(new float[]{20.0F, 10.0F}, 0.0F));
        leftAxis.setDrawZeroLine(true);
        // The fixed 0..100 range keeps the scale steady as values change.
        leftAxis.setAxisMinimum(0.0F);
        leftAxis.setAxisMaximum(100.0F);
        leftAxis.setLabelCount(5);
        // x bottom
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // Sixteen labels across 0..15 give one tick per gate index, matching the Entry x values
        // built in updateEnergyChart.
        xAxis.setLabelCount(16);
        xAxis.setAxisMinimum(0.0F);
        xAxis.setAxisMaximum(15);
        // init distance chart
        LineChart distanceChart = this.distanceChart;
        distanceChart.setTouchEnabled(false);
        distanceChart.setDragEnabled(false);
        distanceChart.setScaleEnabled(false);
        distanceChart.setScaleXEnabled(false);
        distanceChart.setScaleYEnabled(false);
        distanceChart.setPinchZoom(false);
        distanceChart.setDoubleTapToZoomEnabled(false);
        distanceChart.setHighlightPerDragEnabled(false);
        distanceChart.setDragDecelerationEnabled(false);
        distanceChart.getDescription().setEnabled(false);
        distanceChart.setHighlightPerTapEnabled(false);
        // y left
        distanceChart.getAxisRight().setEnabled(false);
        Description description = new Description();
        description.setText(getString(R.string.radar_time_seconds));
        description.applyStyle();
        distanceChart.setDescription(description);
        YAxis distanceChartLeftAxis = distanceChart.getAxisLeft();
        distanceChartLeftAxis.setGridDashedLine(new DashPathEffect(new float[]{20.0F, 10.0F}, 0.0F));
        distanceChartLeftAxis.setDrawZeroLine(true);
        distanceChartLeftAxis.setAxisMinimum(0.0F);
        // Fixed distance scale of 0 to 11.2 with five labels, independent of incoming data.
        distanceChartLeftAxis.setAxisMaximum(11.2F);
        distanceChartLeftAxis.setLabelCount(5);
        // x bottom
        XAxis distanceXAxis = distanceChart.getXAxis();
        distanceXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        distanceXAxis.setDrawAxisLine(true);
        distanceXAxis.setDrawGridLines(false);
        distanceXAxis.setDrawLabels(true);
        // The x axis runs from -60 to 0, so the newest point sits at the right edge and the axis
        // spans one minute; ZeroAxisFormatter(0) formats its labels.
        distanceXAxis.setAxisMaximum(0.0F);
        distanceXAxis.setAxisMinimum(-60.0F);
        distanceXAxis.setValueFormatter(new ZeroAxisFormatter(0));
        // init ble manager
        bleManager.setOnReportListener(new ReportListener(this, 1));
        initialized = true;
    }

    @Override
    public final void onDestroy() {
        // Pending posted actions are dropped first, so none of them runs after teardown.
        uiHandler.removeCallbacksAndMessages(null);
        // The shared command instance is destroyed here; the settings activity does not do this.
        Rd03lV2Cmd.destroySharedInstance();
        ActivityManager.unregister(this);
        energyChart.clear();
        energyChart.removeAllViewsInLayout();
        energyChart.removeAllViews();
        this.distanceChart.clear();
        this.distanceChart.removeAllViewsInLayout();
        this.distanceChart.removeAllViews();
        cmd = null;
        super.onDestroy();
        // This runs after super.onDestroy; when the manager exists it is stopped before this
        // listener is removed.
        if (bleManager == null) {
            return;
        }
        bleManager.stop();
        bleManager.removeLeDisconnectedListener(this);
        bleManager = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Same guard as onCreate: no listener and no parameter read when there is no live
        // connection.
        if (bleManager == null || bleManager.isDisconnected()) {
            return;
        }
        // register bluetooth connection state listener
        bleManager.addLeDisconnectedListener(this);
        // The disconnect listener is added on every onStart and removed only in onDestroy; the
        // read's results arrive through ReportListener index 0.
        cmd.enableEditReadParamsDisableEdit(new ReportListener(this, 0));
    }

    @Override
    public final void onLeDisconnected() {
        // Skipped once the activity is going away; otherwise DisconnectAction is posted to the
        // main looper whatever thread calls this.
        if (isDestroyedOrFinishing()) {
            return;
        }
        uiHandler.post(new DisconnectAction(this, 0));
    }

    public final void updateEnergyChart() {
        // check if params all good
        Rd03lV2Params params = this.params;
        if (params == null) {
            return;
        }
        // one minute of samples at the status reporting frequency
        float statusReportingFrequency = params.statusReportingFrequency;
        // The cast truncates. At 8 Hz this gives 480 points, the default, so nothing resets. At 4
        // Hz it gives 240 points, a 0.25 s interval and a cleared list. At 0 Hz it gives 0 points
        // and an infinite interval, since float division by zero does not throw.
        int points = (int) (60.0F * statusReportingFrequency);
        if (points != maxPoints) {
            maxPoints = points;
            sampleInterval = 1.0F / statusReportingFrequency;
            // The clear holds the activity's monitor, so it cannot interleave with other code that
            // synchronizes on this activity.
            synchronized (this) {
                distanceValues.clear();
            }
        }
        // update view
        ((TextView) binding.farthestRangeValue).setText(
                numberFormat.format(this.params.farthestRangeGate + 0.0001F));
        ((TextView) binding.unmannedTimeValue).setText(
                String.valueOf(this.params.unmannedReportTime));
        LineChart chart = this.energyChart;
        // The thresholds are read from this.params. A null array gives an empty series, and each
        // entry uses its gate index as x.
        int[] triggerThreshold = this.params.triggerThreshold;
        int[] maintainThreshold = this.params.maintainThreshold;
        // create value entry
        ArrayList<Entry> energyValues = new ArrayList<>();
        ArrayList<Entry> triggerThresholdValues = new ArrayList<>();
        ArrayList<Entry> maintainThresholdValues = new ArrayList<>();
        int count = triggerThreshold == null ? 0 : triggerThreshold.length;
        for (int i = 0; i < count; i++) {
            triggerThresholdValues.add(new Entry(i, triggerThreshold[i]));
        }
        count = maintainThreshold == null ? 0 : maintainThreshold.length;
        for (int i = 0; i < count; i++) {
            maintainThresholdValues.add(new Entry(i, maintainThreshold[i]));
        }
        // input to chart
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0))
                    .setValues(energyValues);
            ((LineDataSet) chart.getData().getDataSetByIndex(1))
                    .setValues(triggerThresholdValues);
            ((LineDataSet) chart.getData().getDataSetByIndex(2))
                    .setValues(maintainThresholdValues);
            // The reuse branch replaces values by data set index 0, 1 and 2, relying on the
            // energy, trigger, maintain order built below. notifyDataChanged recomputes the data
            // bounds, then the chart is told to refresh.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // target energy
            LineDataSet energyDataSet = new LineDataSet(energyValues,
                    getString(R.string.radar_energy_value));
            // The energy line draws no circles, value labels, highlight or fill.
            energyDataSet.setColor(getColor(R.color.radar_target_energy));
            energyDataSet.setLineWidth(3);
            energyDataSet.setDrawCircles(false);
            energyDataSet.setDrawValues(false);
            energyDataSet.setHighlightEnabled(false);
            energyDataSet.setDrawHighlightIndicators(false);
            energyDataSet.setDrawFilled(false);
            energyDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // trigger threshold
            LineDataSet triggerThresholdDataSet = new LineDataSet(triggerThresholdValues,
                    getString(R.string.radar_trigger_threshold));
            // The trigger and maintain sets leave circles and value labels at the library
            // defaults.
            triggerThresholdDataSet.setColor(getColor(R.color.radar_target_sensitivity));
            triggerThresholdDataSet.setLineWidth(3);
            triggerThresholdDataSet.setDrawHighlightIndicators(false);
            triggerThresholdDataSet.setDrawFilled(false);
            triggerThresholdDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // maintain threshold
            LineDataSet maintainThresholdDataSet = new LineDataSet(maintainThresholdValues,
                    getString(R.string.radar_maintain_threshold));
            maintainThresholdDataSet.setColor(getColor(R.color.radar_maintain_gate));
            maintainThresholdDataSet.setLineWidth(3);
            maintainThresholdDataSet.setDrawHighlightIndicators(false);
            maintainThresholdDataSet.setDrawFilled(false);
            maintainThresholdDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // init dataset
            ArrayList lineDataSets = new ArrayList<>(3);
            lineDataSets.add(energyDataSet);
            lineDataSets.add(triggerThresholdDataSet);
            lineDataSets.add(maintainThresholdDataSet);
            LineData data = new LineData(lineDataSets);
            chart.setData(data);
        }
        // Both branches end in a redraw.
        chart.invalidate();
    }

    public final void updateDistanceChart() {
        // update view
        LineChart chart = this.distanceChart;
        // The first call wraps distanceValues in a new data set; later calls set the same list
        // again and notify the chart.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((LineDataSet) chart.getData().getDataSetByIndex(0))
                    .setValues(distanceValues);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // target distance
            LineDataSet energyDataSet = new LineDataSet(distanceValues,
                    getString(R.string.radar_detection_distance));
            energyDataSet.setColor(getColor(R.color.radar_target_energy));
            energyDataSet.setLineWidth(3);
            energyDataSet.setDrawCircles(false);
            energyDataSet.setDrawValues(false);
            energyDataSet.setHighlightEnabled(false);
            energyDataSet.setDrawHighlightIndicators(false);
            energyDataSet.setDrawFilled(false);
            energyDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // init dataset
            ArrayList lineDataSets = new ArrayList<>();
            lineDataSets.add(energyDataSet);
            LineData data = new LineData(lineDataSets);
            chart.setData(data);
        }
        chart.invalidate();
    }
}
