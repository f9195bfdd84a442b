/*
 * Each control edits the Rd-03 parameters held in the parcelled ParsedFrame and sends changes over
 * the data screen's link. onCreate binds the views, then continues only when params is present. It
 * fills the duration label, caps the seek bar at the gate range and fills the gate list. If the
 * client's link exists, it also registers for disconnects and asks for the firmware version,
 * posting the reply as DispatchTask 12. The seek listener writes the max gate itself, and the gate
 * dialog hands its two thresholds to ParamApplyListener. onDestroy detaches from the link without
 * closing it.
 */
package com.quaverel.radar.rd03;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.RadarCommands;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.util.Locale;

import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.ble3.ParamApplyListener;
import app.radar.binding.GateItemBinding;
import app.radar.model.DispatchTask;
import app.radar.settings.NotifyDataCallback;
import app.radar.settings.ParamDialogClickListener;
import app.radar.settings.ParsedFrame;
import app.radar.settings.RadarBleClient;
import app.radar.settings.SeekBarValueCallback;
import app.radar.settings.ToastRunnable;

/**
 * Rd-03 parameter screen, opened by RadarActivityTask(1) with the "params" extra (the parameters the
 * data screen read, with its gate spacing). Rows: unmanned duration, max distance gate (seek bar),
 * trigger/maintain threshold per gate, firmware version. Each write goes through the data screen's
 * RadarBleClient, which stays alive while this screen is on top.
 */
public class Rd03ParamSettingsActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public ParsedFrame params;
    public Binding binding;
    public AppCompatDialog inputDialog;
    public BleConnection connection;
    public RadarBleClient bleClient;
    public GateAdapter adapter;
    public Handler handler;

    /** Views the listeners reach (layout activity_rd03_param_settings). */
    public static final class Binding {
        public TextView valueText;
        public TextView infoText;
        public TextView distanceText;
        public SeekBar seekBar;
        public RecyclerView gateList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd03_param_settings);
        binding = new Binding();
        binding.valueText = findViewById(R.id.valueText);
        binding.infoText = findViewById(R.id.infoText);
        binding.distanceText = findViewById(R.id.distanceText);
        binding.seekBar = findViewById(R.id.seekBar);
        binding.gateList = findViewById(R.id.gateList);
        handler = new Handler(Looper.getMainLooper());
        params = getIntent().getParcelableExtra("params");
        bleClient = RadarBleClient.instance;
        // No client means no link: the screen still shows params, but nothing is registered and
        // the seek bar cannot write.
        connection = bleClient != null ? bleClient.gattManager : null;
        // Without params only the views are bound; no rows, listeners or query are set up.
        if (params == null) {
            return;
        }
        binding.valueText.setText(String.valueOf(params.targetDisappearanceDelay));
        findViewById(R.id.durationRow).setOnClickListener(new ParamDialogClickListener(this, 0));
        // Progress is a gate index, so the top value is one less than the gate count.
        binding.seekBar.setMax(RadarCommands.rd03GateCount - 1);
        SeekListener seekListener = new SeekListener(this);
        // The listener goes on before setProgress so the label follows the bar. showDistance is
        // still called, because setProgress fires no callback when the value is unchanged, e.g.
        // gate 0 on a new bar.
        binding.seekBar.setOnSeekBarChangeListener(seekListener);
        binding.seekBar.setProgress(params.maxRangeGate);
        seekListener.showDistance(params.maxRangeGate);
        adapter = new GateAdapter(this);
        binding.gateList.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        binding.gateList.setAdapter(adapter);
        if (connection != null) {
            connection.addListener(this);
            // The reply is used only with code 0, a non-null version and a live screen, and is
            // handed to the main thread through handler.
            connection.sendQuery((code, version) -> {
                if (code == 0 && version != null && !isDestroyedOrFinishing()) {
                    handler.post(new DispatchTask(12, this, version));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending posts (the version task and the disconnect toast) and detaches from the
        // link, which stays open.
        handler.removeCallbacksAndMessages(null);
        if (connection != null) {
            connection.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDisconnect() {
        // Runs on the main thread through handler; onDestroy removes it if it is still queued.
        handler.post(new ToastRunnable(this, 0));
    }

    /** Opens the two-input dialog of one gate; its confirm writes both thresholds (ParamApplyListener). */
    public void showGateDialog(int gate) {
        // Only one input dialog at a time: any earlier one is dismissed before the new one
        // replaces the field.
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.radar_2_vertical_input_dialog, null, false);
        ((TextView) layout.findViewById(R.id.tvTitle)).setText(getString(R.string.radar_door) + gate);
        ((TextView) layout.findViewById(R.id.tv1)).setText(R.string.radar_trigger_threshold);
        ((TextView) layout.findViewById(R.id.tv2)).setText(R.string.radar_maintain_threshold);
        EditText trigger = layout.findViewById(R.id.et1);
        EditText maintain = layout.findViewById(R.id.et2);
        // Thresholds are decimals (dB); the shared layout's fields take whole numbers only.
        trigger.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        maintain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefilled with the stored values to one decimal, e.g. 12.34 shows "12.3". gate must be a
        // valid index into both arrays.
        trigger.setText(db(params.triggerEnergyOfRangeGate[gate]));
        maintain.setText(db(params.maintainEnergyOfRangeGate[gate]));
        layout.findViewById(R.id.btn1).setOnClickListener(new ParamApplyListener(this, trigger, maintain, gate, 2));
        layout.findViewById(R.id.btn2).setOnClickListener(new ParamDialogClickListener(this, 1));
        inputDialog = ActivityManager.showRoundedDialog(this, layout);
    }

    /**
     * Locale.US keeps a point as the decimal mark whatever language BaseActivity applied. One
     * decimal place, so 12.34 gives "12.3".
     */
    static String db(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** Max-gate seek bar: the label follows the bar, letting go writes the gate (id 0x0001). */
    public static final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public final Rd03ParamSettingsActivity activity;

        public SeekListener(Rd03ParamSettingsActivity activity) {
            this.activity = activity;
        }

        void showDistance(int gate) {
            // gateSpacing is a numeric string in metres: gate 5 with "0.75" gives "5 (3.75 m)",
            // and null gives "5 (- m)". A non-numeric string makes parseFloat throw.
            String spacing = activity.params.gateSpacing;
            activity.binding.distanceText.setText(gate + " (" + (spacing == null ? "-"
                    : String.format(Locale.US, "%.2f", gate * Float.parseFloat(spacing))) + " m)");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            showDistance(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Writes straight to the client's characteristic. It returns with no link, shows a
            // toast on a dropped one, and stops if the GATT handle is gone.
            if (activity.connection == null) {
                return;
            }
            if (activity.connection.isDisconnected()) {
                Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            RadarBleClient client = activity.bleClient;
            if (client.writeTarget.gatt == null) {
                return;
            }
            int gate = seekBar.getProgress();
            SeekBarValueCallback callback = new SeekBarValueCallback(this, (byte) gate, seekBar);
            // ErrorCallbackRunnable 6 wraps the callback and is posted 3000 ms after the write.
            // The same runnable also goes to NotifyDataCallback together with the callback, so the
            // reply handler holds both.
            ErrorCallbackRunnable timeout = new ErrorCallbackRunnable(6, callback);
            // Parameter id 1 with a four-byte value: the gate in the first byte, then three zero
            // bytes. Gate 6 sends {06, 00, 00, 00}.
            client.writeTarget.characteristic.setValue(RadarCommands.rd03SetParamCmd(new byte[]{(byte) gate, 0, 0, 0}, 1));
            client.writeTarget.gatt.writeCharacteristic(client.writeTarget.characteristic);
            client.writeTarget.handler.postDelayed(timeout, 3000L);
            // Replaces the link's dataListener, so from here its notifications go to this write's
            // reply handler.
            client.gattManager.dataListener = new NotifyDataCallback(client, timeout, callback, 0);
        }
    }

    /** One row per gate (RadarCommands.rd03GateCount): gate, trigger dB, maintain dB; a tap opens the gate's dialog. */
    public static final class GateAdapter extends RecyclerView.Adapter<GateAdapter.Row> {
        final Rd03ParamSettingsActivity activity;

        GateAdapter(Rd03ParamSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            // Fixed row count, so the trigger and maintain arrays must have at least this many
            // entries.
            return RadarCommands.rd03GateCount;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(GateItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent));
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            // row.gate is refreshed on every bind. The click listener, set once in Row, therefore
            // reads the gate the recycled row shows now.
            row.gate = position;
            row.binding.tvTitle.setText(activity.getString(R.string.radar_door) + position);
            row.binding.tvMove.setText(db(activity.params.triggerEnergyOfRangeGate[position]));
            row.binding.tvStatic.setText(db(activity.params.maintainEnergyOfRangeGate[position]));
        }

        final class Row extends RecyclerView.ViewHolder {
            final GateItemBinding binding;
            int gate;

            Row(GateItemBinding binding) {
                super(binding.root);
                this.binding = binding;
                binding.clickArea.setOnClickListener(v -> activity.showGateDialog(gate));
            }
        }
    }
}
