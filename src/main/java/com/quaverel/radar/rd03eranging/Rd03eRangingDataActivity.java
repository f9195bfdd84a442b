package com.quaverel.radar.rd03eranging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;

import app.nfc.callbacks.ActionCallback;
import app.radar.BleCommandSender;
import app.radar.CommandFailureRunnable;
import app.radar.RadarParams;
import app.radar.RangingActionListener;
import app.radar.RangingClickListener;
import app.radar.RangingResponseHandler;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;

/** Rd-03E ranging data screen: live distance and target state, read, reboot, factory reset and its settings. */
public class Rd03eRangingDataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public Views binding;
    public LineChart chart;
    /** The last 300 distances (DispatchTask 14 moves them along). */
    public ArrayList<Entry> entries = new ArrayList<>(300);
    /** The module's parameters once read; the settings screen opens only with them. */
    public RadarParams params;
    /** Set while the settings screen is open (it took over the link listener). */
    public boolean openedSettings;
    /** The read on start is tried once more if it fails. */
    public boolean queryPending;
    public BleConnection connection;
    public Handler mainHandler;
    public BleCommandSender commandSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd03e_ranging_data);
        binding = new Views();
        binding.distanceText = findViewById(R.id.tvDistance);
        binding.targetImage = findViewById(R.id.ivState);
        binding.movingCheck = findViewById(R.id.cbMoving);
        binding.inchingCheck = findViewById(R.id.cbInching);
        binding.pauseSwitch = findViewById(R.id.swPause);
        chart = findViewById(R.id.chart1);
        mainHandler = new Handler(Looper.getMainLooper());
        // The sender takes the connection that is up now, so it is made once connected.
        synchronized (BleCommandSender.class) {
            BleCommandSender.instance = new BleCommandSender();
            commandSender = BleCommandSender.instance;
        }
        connection = commandSender.connection;
        findViewById(R.id.tvSetParams).setOnClickListener(new DebouncedClickListener(new RangingActionListener(this, 0)));
        findViewById(R.id.tvReboot).setOnClickListener(new DebouncedClickListener(new RangingActionListener(this, 1)));
        findViewById(R.id.tvRead).setOnClickListener(new DebouncedClickListener(new RangingClickListener(this, 0)));
        findViewById(R.id.tvFactoryReset).setOnClickListener(new DebouncedClickListener(new RangingClickListener(this, 1)));
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        if (!TextUtils.isEmpty(connection.getDeviceName())) {
            setTitle(connection.getDeviceName());
        }
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().setAxisMinimum(-15f);
        chart.getXAxis().setAxisMaximum(0f);
        connection.setNotifyListener(new RangingResponseHandler(this, 1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        // Back from the settings screen the listener is taken again and the values are read anew.
        openedSettings = false;
        connection.addListener(this);
        queryPending = true;
        commandSender.queryWithCallback(new ActionCallback(5, this, commandSender));
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (BleCommandSender.class) {
            BleCommandSender.instance = null;
        }
        ActivityManager.unregister(this);
        super.onDestroy();
        if (connection == null) {
            return;
        }
        connection.disconnectSafe();
        connection.removeListener(this);
        connection = null;
    }

    /** True when the link is gone (onDisconnect has said so): the buttons then send nothing. */
    public boolean isReconnecting() {
        return connection == null || connection.isDisconnected();
    }

    /** A read reply: these values go to the settings screen. */
    public void showParams(RadarParams radarParams) {
        params = radarParams;
    }

    @Override
    public void onDisconnect() {
        if (!isDestroyedOrFinishing()) {
            mainHandler.post(new CommandFailureRunnable(this, 3));
        }
    }

    public static final class Views {
        public TextView distanceText;
        public ImageView targetImage;
        public CompoundButton movingCheck;
        public CompoundButton inchingCheck;
        public CompoundButton pauseSwitch;
    }
}
