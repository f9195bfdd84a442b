/*
 * Shows live Rd-03L data over the active BLE link. onCreate binds the views, builds or reuses the
 * shared RadarBleManager and, when connected, sets the distance chart's axes and installs the
 * notify listener. onStart registers for disconnects and asks for the parameters on every start.
 * refreshViews turns the read params into a summary line and two gate series and sizes the
 * one-minute distance history; refreshChart pushes that history into the distance chart. entries,
 * maxIndex and timeStep are shared with the report task under the activity's monitor. onDestroy
 * clears the static manager and closes the link.
 */
package com.quaverel.radar.rd03l;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

import app.click.ActionClickListener2;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;
import app.radar.ble3.CommandResultRunnable;
import app.radar.ble3.DataCallback;
import app.radar.ble3.RadarBleManager;
import app.radar.ble3.RadarParams;
import app.radar.ble3.SettingsClickListener;

/** Rd-03L data screen: live distance, read, reboot and the way to its settings. */
public class Rd03lDataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public static int DEFAULT_MODE;

    public BleConnection connection;
    public RadarBleManager manager;
    public RadarParams params;
    /**
     * Set to true just before each parameter request in onStart.
     */
    public boolean pendingRequest;
    public Handler handler;
    public Binding binding;
    public String unitMeter;
    public ImageView stateIcon;
    /**
     * Distance history plotted by refreshChart; it is guarded by this activity's monitor, and
     * refreshViews clears it under that lock.
     */
    public ArrayList<Entry> entries = new ArrayList<>();
    /** One minute of reports at the distance reporting frequency (8 Hz until the params are read). */
    public int maxIndex = 480;
    /**
     * Seconds between plotted points: 1 / 8 Hz = 0.125, so 480 points span 60 seconds.
     */
    public float timeStep = 0.125f;
    /**
     * Formats with the default locale, at most two decimals, rounding down.
     */
    public NumberFormat distanceFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd03l_data);
        binding = new Binding();
        binding.distanceText = findViewById(R.id.tvDistance);
        binding.paramsText = findViewById(R.id.tvParams);
        binding.thresholdChart = findViewById(R.id.chart1);
        binding.distanceChart = findViewById(R.id.chart2);
        stateIcon = findViewById(R.id.ivState);
        handler = new Handler(Looper.getMainLooper());
        unitMeter = getString(R.string.radar_0_meter);
        binding.distanceText.setText(unitMeter);
        distanceFormat = NumberFormat.getNumberInstance();
        distanceFormat.setMaximumFractionDigits(2);
        // With rounding down, a float such as 2.3f, stored as 2.2999999, would show as 2.29; the
        // 1.0E-4f added before formatting lifts it to 2.3000999 and the display to 2.3.
        distanceFormat.setRoundingMode(RoundingMode.DOWN);
        connection = BleConnection.activeInstance;
        // The manager reads BleConnection.activeInstance when built, so it is made once connected.
        synchronized (RadarBleManager.class) {
            // Reuses a manager that already exists; otherwise a new one is made and published
            // through the static field.
            if (RadarBleManager.instance == null) {
                RadarBleManager.instance = new RadarBleManager();
            }
            manager = RadarBleManager.instance;
        }
        findViewById(R.id.tvSetParams).setOnClickListener(new DebouncedClickListener(new SettingsClickListener(this, 0)));
        findViewById(R.id.tvReboot).setOnClickListener(new DebouncedClickListener(new SettingsClickListener(this, 1)));
        findViewById(R.id.tvRead).setOnClickListener(new DebouncedClickListener(new ActionClickListener2(5, this)));
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        if (!TextUtils.isEmpty(connection.getDeviceName())) {
            setTitle(connection.getDeviceName());
        }
        // The y axis is fixed at 0 to 11.2, and the x axis covers -60 to 0, matching maxIndex *
        // timeStep = 480 * 0.125 = 60.
        binding.distanceChart.getAxisLeft().setAxisMinimum(0f);
        binding.distanceChart.getAxisLeft().setAxisMaximum(11.2f);
        binding.distanceChart.getXAxis().setAxisMinimum(-60f);
        binding.distanceChart.getXAxis().setAxisMaximum(0f);
        connection.setNotifyListener(new DataCallback(this, 1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        connection.addListener(this);
        // Read on every start, so the values changed on the settings screen show on return.
        pendingRequest = true;
        // Callback index 0 here; the notify listener set in onCreate uses index 1 of the same
        // class.
        manager.requestData(new DataCallback(this, 0));
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        synchronized (RadarBleManager.class) {
            // Cleared so a later screen builds a fresh manager against the connection that is
            // active then.
            RadarBleManager.instance = null;
        }
        ActivityManager.unregister(this);
        super.onDestroy();
        if (connection == null) {
            return;
        }
        // The link is closed before the listener is removed; a disconnect that still arrives is
        // ignored by onDisconnect once the activity is finishing.
        connection.disconnectSafe();
        connection.removeListener(this);
        connection = null;
    }

    @Override
    public void onDisconnect() {
        if (!isDestroyedOrFinishing()) {
            // Posted so the disconnect result runs on the main looper; it is skipped once the
            // activity is finishing.
            handler.post(new CommandResultRunnable(this, 2));
        }
    }

    /** Shows the general parameters and the gate thresholds; the chart window follows the distance frequency. */
    public void refreshViews() {
        RadarParams p = params;
        if (p == null) {
            return;
        }
        // Uses the same 1.0E-4f lift as the other distances, so truncation does not drop a
        // hundredth.
        binding.paramsText.setText(getString(R.string.rd03l_params_summary, distanceFormat.format(p.maxDistance + 1.0E-4f),
                distanceFormat.format(p.offset + 1.0E-4f), p.unmannedDuration, String.valueOf(p.statusFrequency),
                String.valueOf(p.distanceFrequency)));
        // One minute of points at the distance frequency; for example 4 Hz gives 240 points and a
        // step of 0.25 s, and 2.5 Hz gives 150. A result of zero or less leaves the window as it
        // is.
        int points = (int) (60 * p.distanceFrequency);
        if (points > 0 && points != maxIndex) {
            // Taken under the same lock the report task uses. The history is cleared because
            // points spaced at the old step would be drawn at wrong times.
            synchronized (this) {
                maxIndex = points;
                timeStep = 1f / p.distanceFrequency;
                entries.clear();
            }
        }
        ArrayList<LineDataSet> sets = new ArrayList<>();
        sets.add(gateSet(p.thresholds, R.string.radar_trigger_threshold, R.color.radar_target_sensitivity));
        sets.add(gateSet(p.gateNoise, R.string.radar_maintain_threshold, R.color.radar_maintain_gate));
        binding.thresholdChart.setData(new LineData(sets));
        binding.thresholdChart.invalidate();
    }

    private LineDataSet gateSet(int[] values, int label, int color) {
        ArrayList<Entry> list = new ArrayList<>();
        // At most eight gates are plotted, one point per gate index; a null array gives an empty
        // series.
        for (int i = 0; i < 8 && values != null && i < values.length; i++) {
            list.add(new Entry(i, values[i]));
        }
        LineDataSet set = new LineDataSet(list, getString(label));
        set.setColor(getColor(color));
        set.setDrawCircles(false);
        return set;
    }

    /** Called by the report task under the activity's lock after it moved the entries. */
    public void refreshChart() {
        LineChart chart = binding.distanceChart;
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            // The existing data set gets the same entries list again and the chart is told its
            // data changed; only the first call builds the set, with its color and no circles or
            // values.
            chart.getData().getDataSetByIndex(0).setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet set = new LineDataSet(entries, getString(R.string.radar_detection_distance));
            set.setColor(getColor(R.color.radar_target_energy));
            set.setDrawCircles(false);
            set.setDrawValues(false);
            ArrayList<LineDataSet> sets = new ArrayList<>();
            sets.add(set);
            chart.setData(new LineData(sets));
        }
        chart.invalidate();
    }

    /** Views the report task and refreshViews reach. */
    public static final class Binding {
        public TextView distanceText;
        public TextView paramsText;
        public LineChart thresholdChart;
        public LineChart distanceChart;
    }
}
