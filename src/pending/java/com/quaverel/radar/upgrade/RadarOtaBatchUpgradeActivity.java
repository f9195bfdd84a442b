// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package com.quaverel.radar.upgrade;

import android.bluetooth.le.ScanResult;

import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;

public class RadarOtaBatchUpgradeActivity extends BaseActivity {
    public static int REQUEST_CODE;
    public ArrayList<ScanResult> selectedDevices = new ArrayList<>();
}
