package com.quaverel.radar.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import app.radar.ble.BleConnection;
import app.radar.upgrade.OtaUpgradeResultHandler;
import app.radar.upgrade.UpgradeClickListener;

/**
 * Firmware upgrade of the connected module, opened from a settings screen with its "version": a
 * local file (document picker) or the official firmware for the module's model.
 */
public class RadarOtaUpgradeActivity extends BaseActivity {
    public BleConnection connection;
    public Handler handler;
    public TextView statusText;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_ota_upgrade);
        handler = new Handler(Looper.getMainLooper());
        connection = BleConnection.activeInstance;
        statusText = findViewById(R.id.statusText);
        statusText.setText(getIntent().getCharSequenceExtra("version"));
        ActivityResultLauncher file = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new OtaUpgradeResultHandler(this, 0));
        ActivityResultLauncher official = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new OtaUpgradeResultHandler(this, 1));
        findViewById(R.id.btnLocalFirmware).setOnClickListener(new UpgradeClickListener(this, file, 0));
        findViewById(R.id.btnOfficialFirmware).setOnClickListener(new UpgradeClickListener(this, official, 1));
        // The module's own answer replaces the version the settings screen passed.
        if (connection != null) connection.sendQuery(new OtaUpgradeResultHandler(this, 0));
    }
}
