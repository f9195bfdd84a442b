// Compile-only skeleton: replaced by issue 11 (Rd-03E ranging screens).
package com.quaverel.radar.rd03eranging;

import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quaverel.baselib.BaseActivity;

import app.radar.BleCommandSender;
import app.radar.RadarParams;
import app.radar.ble.BleConnection;

public class Rd03eRangingParamSettingsActivity extends BaseActivity {
    public static int CLASS_INIT;
    public static int DEFAULT_MODE;
    public Views binding;
    public RadarParams config;
    public RadarParams params;
    public Handler handler;
    public BleConnection connection;
    public BleCommandSender commandSender;
    public AlertDialog dialog;
    public AlertDialog paramDialog;

    public boolean isConnected() {
        return false;
    }

    public void queryVersion(int mode) {
    }

    public void queryParam(int mode) {
    }

    public void queryDeviceInfo(int mode) {
    }

    public void queryWorkMode(int mode) {
    }

    public void selectMode(int mode) {
    }

    public void selectLevel(int mode) {
    }

    public void selectState(int mode) {
    }

    public void selectOutput(int mode) {
    }

    public static final class Row {
        public TextView valueView;
        public TextView valueText;
    }

    public static final class Views {
        public Row versionItem;
        public Row firstValueItem;
        public Row secondValueItem;
        public Row movingRangeItem;
        public Row nameItem;
        public Row valueItem;
        public Row unitItem;
        public Row noteItem;
        public Row moveThresholdItem;
        public Row moveHoldItem;
        public Row staticThresholdItem;
        public Row staticHoldItem;
        public Row minDistanceItem;
        public Row maxDistanceItem;
        public Row inchingRangeItem;
        public Row distanceRow;
        public Row infoRow;
        public Row commandRow;
    }
}
