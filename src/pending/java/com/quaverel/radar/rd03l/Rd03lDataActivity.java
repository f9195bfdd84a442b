// Compile-only skeleton: replaced by issue 4 (Rd-03L screens).
package com.quaverel.radar.rd03l;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import chartdata.ChartEntry;
import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;

import app.radar.ble.BleConnection;
import app.radar.ble3.RadarBleManager;
import app.radar.ble3.RadarParams;

/** Rd-03L data screen: live distance, read, reboot and the way to its settings. */
public class Rd03lDataActivity extends BaseActivity {
    public static int DEFAULT_MODE;

    public BleConnection connection;
    /** Used by ActionClickListener2 5 (issue 4: one field with connection). */
    public BleConnection device;
    public RadarBleManager manager;
    /** Used by ActionClickListener2 5 (issue 4: one field with manager). */
    public RadarBleManager dataModel;
    public RadarParams params;
    public boolean pendingRequest;
    public Handler handler;
    public Binding binding;
    public String unitMeter;
    public ImageView stateIcon;
    public ArrayList<ChartEntry> entries = new ArrayList<>();
    public int maxIndex;
    public float timeStep;

    public void refreshViews() {
    }

    public void refreshChart() {
    }

    /** Views the report task reaches. */
    public static final class Binding {
        public TextView distanceText;
    }
}
