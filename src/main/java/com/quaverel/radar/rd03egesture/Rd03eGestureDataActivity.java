/*
 * Shows the reported gesture value and lets the user edit four light-on ranges. onCreate loads the
 * ranges from preferences into the fields before attaching their watchers, focus listeners and a
 * shared done-key listener. It also sets up a read-only chart and, with a live link, installs
 * ActivityCallbackDispatcher(1, this) as the notify listener. refreshChart redraws from the
 * entries list, and onDestroy clears pending posts and disconnects the link.
 */
package com.quaverel.radar.rd03egesture;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.click.ActivityCallbackDispatcher;
import app.radar.ble.BleConnection;
import app.radar.ui.RadarEditorActionListener;
import app.radar.ui.RangeFourTextWatcher;
import app.radar.ui.RangeLowerFocusListener;
import app.radar.ui.RangeOneTextWatcher;
import app.radar.ui.RangeThreeTextWatcher;
import app.radar.ui.RangeTwoTextWatcher;
import app.radar.ui.RangeUpperFocusListener;
import prefs.PrefsUtils;

/**
 * Rd-03E gesture data screen: the reported gesture value with its three lights and chart, and the
 * four light-on ranges (kept strictly ascending by the ui2 watchers and focus listeners, stored in
 * LIGHT_ON_RANGE_1..4).
 */
public class Rd03eGestureDataActivity extends BaseActivity {
    public Views binding;
    public ArrayList<Entry> entries;
    public Handler handler;
    public Runnable delayedRunnable;
    public SharedPreferences sharedPreferences;
    public BleConnection connection;
    public int lightOnRange1;
    public int lightOnRange2;
    public int lightOnRange3;
    /**
     * Filled from preferences in onCreate and shown in the four range fields.
     */
    public int lightOnRange4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd03e_gesture_data);
        Views views = new Views();
        views.valueText = findViewById(R.id.valueText);
        views.firstLight = findViewById(R.id.firstLight);
        views.secondLight = findViewById(R.id.secondLight);
        views.thirdLight = findViewById(R.id.thirdLight);
        views.chart = findViewById(R.id.chart);
        views.rangeOne = findViewById(R.id.rangeOne);
        views.rangeTwo = findViewById(R.id.rangeTwo);
        views.rangeThree = findViewById(R.id.rangeThree);
        views.rangeFour = findViewById(R.id.rangeFour);
        binding = views;
        handler = new Handler(Looper.getMainLooper());
        // Room for 300 points up front. This same list object is what refreshChart hands to the
        // chart.
        entries = new ArrayList<>(300);
        // The same preferences store BaseActivity reads the language from.
        sharedPreferences = PrefsUtils.getPreferences(this);
        // The defaults only need to be ascending.
        lightOnRange1 = sharedPreferences.getInt("LIGHT_ON_RANGE_1", 20);
        lightOnRange2 = sharedPreferences.getInt("LIGHT_ON_RANGE_2", 40);
        lightOnRange3 = sharedPreferences.getInt("LIGHT_ON_RANGE_3", 60);
        lightOnRange4 = sharedPreferences.getInt("LIGHT_ON_RANGE_4", 80);
        // Text is set before the watchers are added, so loading saved values does not fire them.
        binding.rangeOne.setText(String.valueOf(lightOnRange1));
        binding.rangeTwo.setText(String.valueOf(lightOnRange2));
        binding.rangeThree.setText(String.valueOf(lightOnRange3));
        binding.rangeFour.setText(String.valueOf(lightOnRange4));
        binding.rangeOne.addTextChangedListener(new RangeOneTextWatcher(this));
        binding.rangeTwo.addTextChangedListener(new RangeTwoTextWatcher(this));
        binding.rangeThree.addTextChangedListener(new RangeThreeTextWatcher(this));
        binding.rangeFour.addTextChangedListener(new RangeFourTextWatcher(this));
        // The lower and upper focus listeners pair up by their int: rangeOne and rangeTwo share 0,
        // and rangeThree and rangeFour share 1.
        binding.rangeOne.setOnFocusChangeListener(new RangeLowerFocusListener(this, 0));
        binding.rangeTwo.setOnFocusChangeListener(new RangeUpperFocusListener(this, 0));
        binding.rangeThree.setOnFocusChangeListener(new RangeLowerFocusListener(this, 1));
        binding.rangeFour.setOnFocusChangeListener(new RangeUpperFocusListener(this, 1));
        // One instance is shared by all four fields.
        RadarEditorActionListener doneListener = new RadarEditorActionListener();
        binding.rangeOne.setOnEditorActionListener(doneListener);
        binding.rangeTwo.setOnEditorActionListener(doneListener);
        binding.rangeThree.setOnEditorActionListener(doneListener);
        binding.rangeFour.setOnEditorActionListener(doneListener);
        // The chart is display only: no touch, no description label and no right-hand axis.
        binding.chart.setTouchEnabled(false);
        binding.chart.getDescription().setEnabled(false);
        binding.chart.getAxisRight().setEnabled(false);
        connection = BleConnection.activeInstance;
        // Without a live link the screen shows the saved ranges but gets no reports. This screen
        // does not register for disconnect events.
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        // The device name becomes the title only when it is non-empty; otherwise the title set by
        // BaseActivity stays.
        if (!TextUtils.isEmpty(connection.getDeviceName())) {
            setTitle(connection.getDeviceName());
        }
        // Gesture reports (AA ... 55) arrive here and reach DispatchTask 13.
        connection.setNotifyListener(new ActivityCallbackDispatcher(1, this));
    }

    public static boolean isEmptyInput(Editable editable) {
        // True for null or empty text, e.g. a field the user cleared. Whitespace counts as text.
        return editable == null || TextUtils.isEmpty(editable.toString());
    }

    /** Shows {@link #entries} on the chart (the list itself, changed in place by DispatchTask 13). */
    public void refreshChart() {
        LineChart chart = binding.chart;
        LineData data = chart.getData();
        // Reuses the first data set when one exists, swapping in entries and notifying both the
        // data and the chart. Otherwise it builds that set once, with no circles or value labels.
        if (data != null && data.getDataSetCount() > 0) {
            data.getDataSetByIndex(0).setValues(entries);
            data.notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            LineDataSet dataSet = new LineDataSet(entries, getString(R.string.rd03e_gesture_value));
            dataSet.setColor(getColor(R.color.radar_target_energy));
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            List<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);
            chart.setData(new LineData(dataSets));
        }
        // Needed in both branches: the notify calls recompute the chart but do not redraw it.
        chart.invalidate();
    }

    @Override
    protected void onDestroy() {
        // Pending posts are dropped, and the link is closed after super.onDestroy, so leaving this
        // screen disconnects.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (connection != null) {
            connection.disconnectSafe();
        }
    }

    public static final class Views {
        public TextView valueText;
        public ImageView firstLight;
        public ImageView secondLight;
        public ImageView thirdLight;
        public LineChart chart;
        public EditText rangeOne;
        public EditText rangeTwo;
        public EditText rangeThree;
        public EditText rangeFour;
    }
}
