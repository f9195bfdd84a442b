// Compile-only skeleton: replaced by issue 4 (Rd-03L screens).
package com.quaverel.radar.rd03l;

import android.os.Handler;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.baselib.BaseActivity;

import java.text.NumberFormat;

import app.radar.ble.BleConnection;
import app.radar.ble3.RadarBleManager;
import app.radar.ble3.RadarParams;

/** Rd-03L settings screen, opened with the "params" extra (a ble3.RadarParams). */
public class Rd03lParamSettingsActivity extends BaseActivity {
    public RadarParams params;
    public BleConnection connection;
    public RadarBleManager bleManager;
    public Handler handler;
    public RecyclerView.Adapter<?> gateAdapter;
    public NumberFormat distanceFormat;
    public Binding binding;

    /** Labels the setting callbacks refresh. */
    public static final class Binding {
        public TextView maxDistanceText;
        public TextView settingValueText;
        public TextView unmannedDurationText;
        public TextView statusFrequencyText;
        public TextView distanceFrequencyText;
        public TextView infoText;
    }
}
