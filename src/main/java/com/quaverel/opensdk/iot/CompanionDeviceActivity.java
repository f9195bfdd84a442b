/*
 * Shows the activity_ap layout. When request 3402 returns RESULT_OK, it reads the device chosen in
 * the companion-device dialog from the result extra as a Wi-Fi ScanResult.
 */
package com.quaverel.opensdk.iot;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.quaverel.baselib.BaseActivity;

import com.quaverel.assistant.R;

public class CompanionDeviceActivity extends BaseActivity {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3402 && resultCode == Activity.RESULT_OK) {
            ScanResult deviceToPair = data.getParcelableExtra(android.companion.CompanionDeviceManager.EXTRA_DEVICE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap);
    }
}
