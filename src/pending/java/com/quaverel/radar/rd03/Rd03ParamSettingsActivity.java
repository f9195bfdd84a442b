// Compile-only skeleton: replaced by issue 9 (Rd-03 screens).
package com.quaverel.radar.rd03;

import android.os.Handler;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.quaverel.baselib.BaseActivity;

import app.radar.ble.BleConnection;
import app.radar.settings.ParsedFrame;
import app.radar.settings.RadarBleClient;

/** Rd-03 settings screen, opened with the "params" extra (a ParsedFrame). */
public class Rd03ParamSettingsActivity extends BaseActivity {
    public ParsedFrame params;
    public Binding binding;
    public AppCompatDialog inputDialog;
    public BleConnection connection;
    /** Used by RadarActionClickListener (issue 9: one field with connection). */
    public BleConnection device;
    public RadarBleClient bleClient;
    public NumberPicker valuePicker;
    public Handler handler;

    /** Views the listeners reach. */
    public static final class Binding {
        public TextView valueText;
        public TextView infoText;
    }

    /** Max-gate seek bar listener. */
    public static final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public Rd03ParamSettingsActivity activity;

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
