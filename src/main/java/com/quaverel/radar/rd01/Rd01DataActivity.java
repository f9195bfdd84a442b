/*
 * Shows an Rd-01 module's live reports over the BLE link that is already open, and wires its four
 * action buttons. onCreate takes the link from BleConnection.activeInstance and the process-wide
 * RadarBleSession, creating that under a lock on its class, and installs RadarDataCallback(this,
 * 1) for incoming data when the link is up. Each onStart registers for disconnect events and
 * either requests a read or, after the settings screen, sends a command through
 * RadarParamCallback. onDestroy drops pending main-thread work, clears the shared session and
 * disconnects the link, so leaving this screen ends the connection.
 */
package com.quaverel.radar.rd01;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.rd01.Rd01Params;

import java.util.ArrayList;
import java.util.List;

import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;
import app.radar.ble2.ConnectClickListener;
import app.radar.ble2.RadarBleSession;
import app.radar.ble2.RadarCommandCallback;
import app.radar.ble2.RadarDataCallback;
import app.radar.ble2.RadarParamCallback;
import app.radar.ble2.RadarToastTask;
import app.radar.ble2.SettingsClickListener;

/** Rd-01 data screen: live reports, read, reboot, factory reset and the way to its settings. */
public class Rd01DataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public BleConnection bleConnection;
    public RadarBleSession radarSession;
    /** The module's parameters; null until a read succeeds (reports are shown only once they are known). */
    public Rd01Params radarParams;
    public Handler handler;
    /** True while the settings screen is open: the module stays in edit mode and onStart reads again. */
    public boolean settingsOpened;
    public TextView distanceText;
    public String distanceUnit;
    public ImageView targetImage;
    public CompoundButton movingCheck;
    public CompoundButton inchingCheck;
    public CompoundButton energyCheck;
    /** Detection distances in m, the newest last, at most 120. */
    public List<Float> distances = new ArrayList<>();
    public TextView countText;
    public LineChart chart;
    public View motionPanel;
    public View staticPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd01_data);
        bleConnection = BleConnection.activeInstance;
        // The class lock stops two callers from each creating a session. onDestroy clears instance
        // under the same lock, so the next screen gets a fresh session.
        synchronized (RadarBleSession.class) {
            if (RadarBleSession.instance == null) {
                RadarBleSession.instance = new RadarBleSession();
            }
            radarSession = RadarBleSession.instance;
        }
        // Main-thread handler: onDisconnect posts its UI work through it, and onDestroy empties
        // it.
        handler = new Handler(Looper.getMainLooper());
        distanceUnit = getString(R.string.rd01_cm);
        distanceText = findViewById(R.id.tvDistance);
        targetImage = findViewById(R.id.ivState);
        movingCheck = findViewById(R.id.cbMoving);
        inchingCheck = findViewById(R.id.cbInching);
        energyCheck = findViewById(R.id.cbEnergy);
        countText = findViewById(R.id.tvCount);
        chart = findViewById(R.id.chart1);
        motionPanel = findViewById(R.id.motionPanel);
        staticPanel = findViewById(R.id.staticPanel);
        // Read and reboot share SettingsClickListener, while set-params and factory reset share
        // ConnectClickListener; the int argument tells each pair apart, and every listener is
        // wrapped in DebouncedClickListener.
        findViewById(R.id.tvRead).setOnClickListener(new DebouncedClickListener(new SettingsClickListener(this, 0)));
        findViewById(R.id.tvReboot).setOnClickListener(new DebouncedClickListener(new SettingsClickListener(this, 1)));
        findViewById(R.id.tvSetParams).setOnClickListener(new DebouncedClickListener(new ConnectClickListener(this, 0)));
        findViewById(R.id.tvFactoryReset).setOnClickListener(new DebouncedClickListener(new ConnectClickListener(this, 1)));
        // With no open link the screen still builds, but no data listener is set, so nothing
        // updates.
        if (bleConnection != null && !bleConnection.isDisconnected()) {
            if (!TextUtils.isEmpty(bleConnection.getDeviceName())) {
                setTitle(bleConnection.getDeviceName());
            }
            bleConnection.setNotifyListener(new RadarDataCallback(this, 1));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no live link, neither the disconnect listener nor a request is made.
        if (bleConnection == null || bleConnection.isDisconnected()) {
            return;
        }
        bleConnection.addListener(this);
        // Back from the settings screen the module is still in edit mode: read, then leave it.
        if (settingsOpened) {
            settingsOpened = false;
            radarSession.sendCommand(new RadarParamCallback(this, 0));
        } else {
            radarSession.requestRead(new RadarCommandCallback(radarSession, new RadarDataCallback(this, 0), 0));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued posts, such as the disconnect toast task, before the screen goes away.
        handler.removeCallbacksAndMessages(null);
        ActivityManager.unregister(this);
        synchronized (RadarBleSession.class) {
            RadarBleSession.instance = null;
        }
        super.onDestroy();
        // Runs after super.onDestroy. The listener is removed before disconnectSafe, and nulling
        // the field makes onStart's null check stop any later use.
        if (bleConnection != null) {
            bleConnection.removeListener(this);
            bleConnection.disconnectSafe();
            bleConnection = null;
        }
    }

    @Override
    public void onDisconnect() {
        // Posted only while the screen is live, and run on the main thread through handler.
        if (!isDestroyedOrFinishing()) {
            handler.post(new RadarToastTask(this, 4));
        }
    }

    /** Shows the moving and still ranges (max gate × 0.75 m) and the unmanned duration. */
    public void refreshParamsView() {
        // Read into a local once, so the null check and all three labels use the same object. Each
        // range is the gate × 0.75 as a double: gate 8 shows "6.0" and gate 5 shows "3.75".
        Rd01Params params = radarParams;
        if (params == null) {
            return;
        }
        ((TextView) findViewById(R.id.tvMovingRange)).setText(getString(R.string.rd01_moving_range, String.valueOf(params.motionMaxRangeGate * 0.75)));
        ((TextView) findViewById(R.id.tvInchingRange)).setText(getString(R.string.rd01_inching_range, String.valueOf(params.staticMaxRangeGate * 0.75)));
        ((TextView) findViewById(R.id.tvUnmannedDuration)).setText(getString(R.string.rd01_unmanned_duration, params.unmannedDuration));
    }

    /** One energy panel: its title, the energy of each gate and the sensitivity set for each gate. */
    public void updateEnergy(View panel, byte[] energies, byte[] sensitivities, int titleRes, int sensitivityRes) {
        ((TextView) panel.findViewById(R.id.tvTitle)).setText(titleRes);
        ((TextView) panel.findViewById(R.id.tvEnergy)).setText(join(energies));
        ((TextView) panel.findViewById(R.id.tvSensitivity)).setText(getString(sensitivityRes) + ": " + join(sensitivities));
    }

    /**
     * Writes each byte as unsigned and space-separated: {10, -56} gives "10 200", and null or
     * empty gives "".
     */
    private static String join(byte[] values) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; values != null && i < values.length; i++) {
            out.append(i == 0 ? "" : " ").append(values[i] & 0xFF);
        }
        return out.toString();
    }
}
