/*
 * Edits an Rd-01 module's max motion gate, unmanned duration and per-gate sensitivities over the
 * link the data screen left open. onCreate fills the labels and seek bar from the parcelled
 * Rd01Params and points GateAdapter at that object's sensitivity arrays. When the link is up, it
 * also registers for disconnects and sends a query answered through ActivityCallbackDispatcher(3,
 * this). Writes go through the shared RadarBleSession, and onDestroy only detaches from the link,
 * never disconnecting it.
 */
package com.quaverel.radar.rd01;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.rd01.Rd01Params;

import app.callback.GateClickListener;
import app.click.ActionClickListener2;
import app.click.ActivityCallbackDispatcher;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble2.ParamDialogClickListener;
import app.radar.ble2.ParamReconnectTask;
import app.radar.ble2.RadarBleSession;
import app.radar.ble2.SeekBarWriteCallback;

/** Rd-01 settings screen, opened with the "param_radar_params" extra. */
public class Rd01ParamSettingsActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public BleConnection bleConnection;
    public RadarBleSession session;
    public Rd01Params params;
    /** The one input dialog showing (unmanned duration or a gate's sensitivities). */
    public AppCompatDialog dialog;
    /** Unmanned duration label. */
    public TextView valueText;
    /** Firmware version label. */
    public TextView infoText;
    /** Max detection distance label (max gate × 0.75 m). */
    public TextView distanceText;
    public GateAdapter adapter;
    public Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd01_param_settings);
        // The extra must be present, because params is read without a null check from here on.
        params = getIntent().getParcelableExtra("param_radar_params");
        bleConnection = BleConnection.activeInstance;
        // Created by the data screen. It may be null, which the seek listener checks before
        // writing.
        session = RadarBleSession.instance;
        handler = new Handler(Looper.getMainLooper());
        valueText = findViewById(R.id.tvDuration);
        infoText = findViewById(R.id.tvVersion);
        distanceText = findViewById(R.id.tvDistance);
        valueText.setText(String.valueOf(params.unmannedDuration));
        findViewById(R.id.llDuration).setOnClickListener(new ParamDialogClickListener(this, 0));
        findViewById(R.id.llVersion).setOnClickListener(new ActionClickListener2(2, this));
        SeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setProgress(params.motionMaxRangeGate);
        // The label shows gate × 0.75, e.g. gate 5 gives "3.75". It is set only here, because
        // onProgressChanged is empty and dragging leaves it unchanged.
        distanceText.setText(String.valueOf(params.motionMaxRangeGate * 0.75));
        seekBar.setOnSeekBarChangeListener(new ParamSeekListener(this));
        adapter = new GateAdapter();
        // The same arrays as params, so a gate write stored in params shows on the row's rebind.
        adapter.moveThresholds = params.motionSensitivity;
        adapter.staticThresholds = params.staticSensitivity;
        adapter.listener = new GateClickListener(this);
        ((RecyclerView) findViewById(R.id.rv)).setAdapter(adapter);
        if (bleConnection != null && !bleConnection.isDisconnected()) {
            bleConnection.addListener(this);
            bleConnection.sendQuery(new ActivityCallbackDispatcher(3, this));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears queued posts such as ParamReconnectTask and dismisses any open input dialog, so
        // its window does not outlive the screen. The link stays connected for the data screen.
        handler.removeCallbacksAndMessages(null);
        ActivityManager.unregister(this);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (bleConnection != null) {
            bleConnection.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnect() {
        // Posted even when the screen is finishing; onDestroy's removeCallbacksAndMessages drops
        // it if it has not run yet.
        handler.post(new ParamReconnectTask(this, 0));
    }

    /** Max-gate seek bar: a released thumb writes the new max gate with the current unmanned duration. */
    public static final class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final Rd01ParamSettingsActivity activity;

        public ParamSeekListener(Rd01ParamSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            BleConnection connection = activity.bleConnection;
            if (connection == null || activity.session == null) {
                return;
            }
            // A dropped link gets a toast and no write, and the thumb stays where the user left
            // it.
            if (connection.isDisconnected()) {
                Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // The cast keeps the low eight bits, so progress 8 is sent as 0x08. The unmanned
            // duration currently in params goes in the same frame.
            byte progress = (byte) seekBar.getProgress();
            activity.session.sendFrame(progress, activity.params.unmannedDuration, new SeekBarWriteCallback(this, progress, seekBar));
        }
    }
}
