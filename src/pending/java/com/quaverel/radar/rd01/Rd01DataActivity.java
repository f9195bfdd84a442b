// Compile-only skeleton: replaced by issue 10 (Rd-01 screens).
package com.quaverel.radar.rd01;

import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.rd01.Rd01Params;

import java.util.ArrayList;
import java.util.List;

import app.radar.ble.BleConnection;
import app.radar.ble2.RadarBleSession;

/** Rd-01 data screen: live reports, read, reboot, factory reset and the way to its settings. */
public class Rd01DataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public BleConnection bleConnection;
    public RadarBleSession radarSession;
    public Rd01Params radarParams;
    /** DispatchTask 10 reads the params under this name (issue 10: one field with radarParams). */
    public Rd01Params config;
    public Handler handler;
    public boolean settingsOpened;
    public TextView distanceText;
    public String distanceUnit;
    public ImageView targetImage;
    public CompoundButton movingCheck;
    public CompoundButton inchingCheck;
    public CompoundButton energyCheck;
    public List<Float> distances = new ArrayList<>();
    public TextView countText;
    public LineChart chart;
    public View motionPanel;
    public View staticPanel;

    public void refreshParamsView() {
    }

    @Override
    public void onDisconnect() {
    }

    public void updateEnergy(View panel, byte[] energies, byte[] sensitivities, int titleRes, int sensitivityRes) {
    }

    /** Result target of the engineering-mode commands (ActivityCallbackDispatcher 2). */
    public static final class RadarDataCallback {
        public Rd01DataActivity activity;
    }
}
