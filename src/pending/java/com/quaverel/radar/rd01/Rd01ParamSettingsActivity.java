// Compile-only skeleton: replaced by issue 10 (Rd-01 screens).
package com.quaverel.radar.rd01;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.rd01.Rd01Params;

import app.radar.ble.BleConnection;
import app.radar.ble2.RadarBleSession;

/** Rd-01 settings screen, opened with the "param_radar_params" extra. */
public class Rd01ParamSettingsActivity extends BaseActivity {
    public BleConnection bleConnection;
    /** Used by ActionClickListener2 2 (issue 10: one field with bleConnection). */
    public BleConnection device;
    public RadarBleSession session;
    public Rd01Params params;
    public AppCompatDialog dialog;
    public TextView valueText;
    public TextView infoText;
    /** Used by ActionClickListener2 2 (issue 10: one field with infoText). */
    public TextView tvVersion;
    public TextView distanceText;
    public GateAdapter adapter;
    public Handler handler;

    /** Max-gate seek bar listener. */
    public static final class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {
        public Rd01ParamSettingsActivity activity;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
