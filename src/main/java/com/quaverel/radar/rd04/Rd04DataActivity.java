package com.quaverel.radar.rd04;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import app.radar.ble.BleConnection;

/**
 * Rd-04 screen. The tree shows only that the list opens it (report filter FrameValidator(3)), so it
 * holds the link the list connected, names the module, and releases the link when it closes.
 */
public class Rd04DataActivity extends BaseActivity {
    public BleConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd04_data);
        connection = BleConnection.activeInstance;
        if (connection == null || connection.isDisconnected() || TextUtils.isEmpty(connection.getDeviceName2())) {
            return;
        }
        setTitle(connection.getDeviceName2());
        ((TextView) findViewById(R.id.nameText)).setText(connection.getDeviceName2());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            connection.disconnectSafe();
        }
    }
}
