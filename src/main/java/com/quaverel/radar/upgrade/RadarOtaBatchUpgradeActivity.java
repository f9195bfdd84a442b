/*
 * Shows each scanned module from the "data" extra as a check box and keeps the ticked ones in
 * selectedDevices, in tick order. Two result launchers, one that opens a document and one that
 * starts an activity for a result, are wired to the local and official firmware buttons through
 * BatchUpgradeClickListener. Their results go to BatchUpgradeResultHandler kinds 0 and 1.
 */
package com.quaverel.radar.upgrade;

import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;

import app.radar.upgrade.BatchUpgradeClickListener;
import app.radar.upgrade.BatchUpgradeResultHandler;

/** Batch upgrade from the radar list ("data"): the modules to upgrade, then a local file or the official firmware. */
public class RadarOtaBatchUpgradeActivity extends BaseActivity {
    /**
     * Each box adds its module only when it becomes checked and removes it when unchecked. A
     * change listener fires only on a change, so one box never adds the same module twice.
     */
    public ArrayList<ScanResult> selectedDevices = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_ota_batch_upgrade);
        ArrayList<ScanResult> devices = getIntent().getParcelableArrayListExtra("data");
        LinearLayout list = findViewById(R.id.deviceList);
        if (devices != null) {
            for (ScanResult device : devices) {
                CheckBox box = new CheckBox(this);
                // A module without an advertised name shows "null" before its address.
                box.setText(device.getScanRecord().getDeviceName() + "  " + device.getDevice().getAddress());
                box.setOnCheckedChangeListener((view, checked) -> {
                    if (checked) selectedDevices.add(device);
                    else selectedDevices.remove(device);
                });
                list.addView(box);
            }
        }
        // Both launchers are registered in onCreate because Android requires registration before
        // the activity is started.
        ActivityResultLauncher file = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new BatchUpgradeResultHandler(this, 0));
        ActivityResultLauncher official = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BatchUpgradeResultHandler(this, 1));
        findViewById(R.id.btnLocalFirmware).setOnClickListener(new BatchUpgradeClickListener(this, file, 0));
        findViewById(R.id.btnOfficialFirmware).setOnClickListener(new BatchUpgradeClickListener(this, official, 1));
    }
}
