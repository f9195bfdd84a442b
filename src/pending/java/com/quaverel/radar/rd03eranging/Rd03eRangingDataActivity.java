// Compile-only skeleton: replaced by issue 11 (Rd-03E ranging screens).
package com.quaverel.radar.rd03eranging;

import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;

import app.radar.BleCommandSender;
import app.radar.RadarParams;
import app.radar.ble.BleConnection;
import chartdata.ChartEntry;

public class Rd03eRangingDataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public Views binding;
    public LineChart chart;
    public ArrayList<ChartEntry> entries;
    public RadarParams params;
    public boolean openedSettings;
    public boolean queryPending;
    public BleConnection connection;
    public Handler mainHandler;
    public BleCommandSender commandSender;

    public boolean isReconnecting() {
        return false;
    }

    public void showParams(RadarParams radarParams) {
    }

    public void applyConfig(RadarParams radarParams) {
    }

    @Override
    public void onDisconnect() {
    }

    public static final class Views {
        public TextView distanceText;
        public ImageView targetImage;
        public CompoundButton movingCheck;
        public CompoundButton inchingCheck;
        public CompoundButton pauseSwitch;
    }
}
