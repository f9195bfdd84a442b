// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package com.quaverel.radar.upgrade;

import android.os.Handler;
import android.widget.TextView;

import com.quaverel.baselib.BaseActivity;

import app.radar.ble.BleConnection;

public class RadarOtaUpgradeActivity extends BaseActivity {
    public BleConnection connection;
    public Handler handler;
    public TextView statusText;
}
