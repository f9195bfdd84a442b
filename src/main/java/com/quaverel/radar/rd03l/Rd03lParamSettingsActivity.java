/*
 * Builds the Rd-03L settings screen as one RecyclerView: row 0 is the inflated header with the
 * general parameters and speed mode, and the remaining rows are the per-gate values. onCreate
 * fills the header from the "params" extra, wires each header row to a setting listener or local
 * dialog and, when connected, queries the module and listens for disconnects. The
 * nearest-distance, status-frequency and gate handlers build their dialog or sheet from params and
 * hand the inputs to listener classes that apply them. Labels are held in Binding so those
 * callbacks can refresh them, and onDestroy leaves the link open for the data screen.
 */
package com.quaverel.radar.rd03l;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import app.click.ActionClickListener;
import app.click.ActionClickListener2;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.ConfirmDialogFragment;
import app.radar.ble.DebouncedClickListener;
import app.radar.ble.ParamBottomSheet;
import app.radar.ble3.DialogDismissListener;
import app.radar.ble3.DistanceLimitWatcher;
import app.radar.ble3.DistanceSaveClickListener;
import app.radar.ble3.Max63TextWatcher;
import app.radar.ble3.Max95TextWatcher;
import app.radar.ble3.ModeRadioListener;
import app.radar.ble3.ParamApplyListener;
import app.radar.ble3.RadarBleManager;
import app.radar.ble3.RadarParams;
import app.radar.ble3.SettingsClickListener2;
import app.radar.ble3.StatusCallback;
import app.radar.ble3.ThresholdRadioListener;
import app.radar.ble3.ToastNotifier;
import app.radar.dialog.DistanceInputDialog;
import app.sheet.ReportFrequencyBinding;
import databinding.DualInputDialogBinding;

/**
 * Rd-03L settings screen, opened with the "params" extra (a ble3.RadarParams). The list's row 0 is
 * the header with the general parameters; rows 1..8 are the thresholds of gates 0..7 and rows
 * 9..16 the SNR values of gates 0..7 (written as gates 8..15).
 */
public class Rd03lParamSettingsActivity extends BaseActivity implements BleConnection.DisconnectListener {
    /**
     * Null if the extra is missing; then the list shows only the header and every dialog method
     * returns without opening.
     */
    public RadarParams params;
    public BleConnection connection;
    /**
     * Taken from RadarBleManager.instance, which the data screen creates and clears.
     */
    public RadarBleManager bleManager;
    public Handler handler;
    /**
     * Kept as a field so other code can refresh gate rows after a write; it is the GateAdapter
     * built in onCreate.
     */
    public RecyclerView.Adapter<?> gateAdapter;
    public NumberFormat distanceFormat;
    public Binding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent because it is not the content view; the adapter hands this
        // single view back as row 0.
        View header = getLayoutInflater().inflate(R.layout.activity_rd03l_param_settings, null, false);
        RecyclerView list = new RecyclerView(this, null);
        list.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The RecyclerView alone is the content, so the header scrolls with the gate rows.
        setContentView(list);
        setTitle(R.string.radar_param_setting);
        binding = new Binding();
        binding.maxDistanceText = header.findViewById(R.id.tvMaxDistance);
        binding.minDistanceText = header.findViewById(R.id.tvMinDistance);
        binding.unmannedDurationText = header.findViewById(R.id.tvUnmannedDuration);
        binding.statusFrequencyText = header.findViewById(R.id.tvStatusFrequency);
        binding.distanceFrequencyText = header.findViewById(R.id.tvDistanceFrequency);
        binding.infoText = header.findViewById(R.id.tvVersion);
        // A point as the decimal mark whatever the phone's locale: the distance dialogs start from
        // this text, and their watchers and checks read it with parseFloat.
        distanceFormat = NumberFormat.getNumberInstance(Locale.US);
        distanceFormat.setMaximumFractionDigits(2);
        distanceFormat.setRoundingMode(RoundingMode.DOWN);
        params = getIntent().getParcelableExtra("params");
        connection = BleConnection.activeInstance;
        bleManager = RadarBleManager.instance;
        handler = new Handler(Looper.getMainLooper());
        // Its item count depends on params, which is read just above, so the adapter is made only
        // after that.
        GateAdapter adapter = new GateAdapter(header);
        gateAdapter = adapter;
        list.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        if (params != null) {
            // Same 1.0E-4f lift as the data screen, so truncation to two decimals does not turn
            // 2.3 into 2.29.
            binding.maxDistanceText.setText(distanceFormat.format(params.maxDistance + 1.0E-4f));
            binding.minDistanceText.setText(distanceFormat.format(params.offset + 1.0E-4f));
            binding.unmannedDurationText.setText(String.valueOf(params.unmannedDuration));
            binding.statusFrequencyText.setText(String.valueOf(params.statusFrequency));
            binding.distanceFrequencyText.setText(String.valueOf(params.distanceFrequency));
            // The same mapping ModeRadioListener writes: rbNormal is 0x05.
            ((RadioGroup) header.findViewById(R.id.rgSpeed)).check(params.mode == 0x05 ? R.id.rbNormal : R.id.rbFast);
        }
        // Indices 0 to 3 of SettingsClickListener2 open the version, max distance, distance
        // frequency and unmanned duration rows; the other two rows use local methods.
        header.findViewById(R.id.rowVersion).setOnClickListener(new DebouncedClickListener(new SettingsClickListener2(this, 0)));
        header.findViewById(R.id.rowMaxDistance).setOnClickListener(new DebouncedClickListener(new SettingsClickListener2(this, 1)));
        header.findViewById(R.id.rowDistanceFrequency).setOnClickListener(new DebouncedClickListener(new SettingsClickListener2(this, 2)));
        header.findViewById(R.id.rowUnmannedDuration).setOnClickListener(new DebouncedClickListener(new SettingsClickListener2(this, 3)));
        header.findViewById(R.id.rowMinDistance).setOnClickListener(new DebouncedClickListener(v -> showNearestDistance()));
        header.findViewById(R.id.rowStatusFrequency).setOnClickListener(new DebouncedClickListener(v -> showStatusFrequency()));
        ((RadioGroup) header.findViewById(R.id.rgSpeed)).setOnCheckedChangeListener(new ModeRadioListener(this));
        // Without a live link the header still shows the passed values, but no status query is
        // sent and disconnects are not watched.
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        connection.sendQuery(new StatusCallback(this));
        connection.addListener(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        ActivityManager.unregister(this);
        super.onDestroy();
        // Only this screen's listener is removed; the connection stays open for the data screen
        // underneath.
        if (connection != null) {
            connection.removeListener(this);
        }
    }

    @Override
    public void onDisconnect() {
        if (!isDestroyedOrFinishing()) {
            // Skipped once the activity is finishing; otherwise the notice runs on the main
            // looper.
            handler.post(new ToastNotifier(this, 1));
        }
    }

    /** Nearest-distance row: one decimal input, checked against the max distance by DistanceSaveClickListener. */
    private void showNearestDistance() {
        if (params == null) {
            return;
        }
        DistanceInputDialog views = DistanceInputDialog.inflate(getLayoutInflater());
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.contentView = views.getRoot();
        views.titleText.setText(R.string.radar_sdk_min_detection_distance_m);
        EditText input = views.input;
        // Decimal number input. DistanceLimitWatcher watches the typed text and
        // DistanceSaveClickListener applies and checks it.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.addTextChangedListener(new DistanceLimitWatcher());
        // Pre-filled with the US-formatted value, so the text always uses a point.
        input.setText(distanceFormat.format(params.offset + 1.0E-4f));
        views.cancelButton.setOnClickListener(new DialogDismissListener(dialog, 0));
        views.confirmButton.setOnClickListener(new DistanceSaveClickListener(this, input, views, dialog));
        dialog.show(getSupportFragmentManager(), "setMinDetection");
    }

    /** Status-frequency row: the 16 frequencies of the report sheet, one checked across its four groups. */
    private void showStatusFrequency() {
        if (params == null) {
            return;
        }
        ReportFrequencyBinding views = ReportFrequencyBinding.inflate(getLayoutInflater());
        ParamBottomSheet sheet = new ParamBottomSheet();
        sheet.contentView = views.root;
        views.titleText.setText(R.string.radar_status_reporting_frequency_hz);
        RadioGroup[] groups = {views.group1, views.group2, views.group3, views.group4};
        int[] ids = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6, R.id.rb7, R.id.rb8,
                R.id.rb9, R.id.rb10, R.id.rb11, R.id.rb12, R.id.rb13, R.id.rb14, R.id.rb15, R.id.rb16};
        // Frequencies are taken in 0.5 Hz steps: 2.0 gives index 3 (rb4), 8.0 gives 15 (rb16), and
        // 1.25 truncates to index 1. Values outside 0.5 to 8.0 fall back to index 0.
        int checked = (int) (params.statusFrequency / 0.5f) - 1;
        if (checked < 0 || checked > 15) {
            checked = 0;
        }
        // Four buttons per group: index 6 selects group 6 / 4 = 1, the second group, and its
        // button rb7.
        groups[checked / 4].check(ids[checked]);
        // A one-element array given both to the radio listener and to the confirm listener; it
        // starts at the current frequency.
        float[] result = {params.statusFrequency};
        // One listener instance serves all four groups, so the sheet can keep a single choice
        // across them.
        ThresholdRadioListener listener = new ThresholdRadioListener(new int[]{-2}, ids, result, groups);
        for (RadioGroup group : groups) {
            group.setOnCheckedChangeListener(listener);
        }
        views.cancelButton.setOnClickListener(new DebouncedClickListener(new ActionClickListener2(6, sheet)));
        views.confirmButton.setOnClickListener(new DebouncedClickListener(new ActionClickListener(this, sheet, result, 2)));
        sheet.show(getSupportFragmentManager(), "setStatusReport");
    }

    /** Gate row: both values of one gate; thresholds (0x72) need at least 10, SNR values (0x74) at least 5. */
    private void showGate(int gate) {
        if (params == null) {
            return;
        }
        // Gates 0 to 7 edit a threshold and a noise value; gates 8 to 15 edit the SNR pair, read
        // from their arrays at gate - 8.
        boolean threshold = gate < 8;
        DualInputDialogBinding views = DualInputDialogBinding.inflate(getLayoutInflater());
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.contentView = views.getRoot();
        views.titleText.setText(gateLabel(gate));
        // Each input gets its own watcher, chosen by kind: Max95TextWatcher for threshold gates,
        // Max63TextWatcher for SNR gates.
        views.startInput.addTextChangedListener(threshold ? new Max95TextWatcher() : new Max63TextWatcher());
        views.endInput.addTextChangedListener(threshold ? new Max95TextWatcher() : new Max63TextWatcher());
        views.startInput.setText(String.valueOf(threshold ? params.thresholds[gate] : params.sensitivities[gate - 8]));
        views.endInput.setText(String.valueOf(threshold ? params.gateNoise[gate] : params.delays[gate - 8]));
        views.cancelButton.setOnClickListener(new DialogDismissListener(dialog, 2));
        // ParamApplyListener is given the gate number as is and mode 1 for thresholds, 0 for SNR.
        views.confirmButton.setOnClickListener(new ParamApplyListener(this, dialog, views, gate, threshold ? 1 : 0));
        dialog.show(getSupportFragmentManager(), threshold ? "setGateThreshold" : "setGateSnr");
    }

    /**
     * Assumes params is set and each array has at least eight entries; getItemCount keeps gate
     * rows from binding when params is null.
     */
    private String gateLabel(int gate) {
        return gate < 8
                ? getString(R.string.rd03l_gate_threshold, gate, params.thresholds[gate], params.gateNoise[gate])
                : getString(R.string.rd03l_gate_snr, gate - 8, params.sensitivities[gate - 8], params.delays[gate - 8]);
    }

    /** Row 0 is the header; row r shows gate r - 1 (GateUpdater refreshes row gate + 1). */
    final class GateAdapter extends RecyclerView.Adapter<GateAdapter.Holder> {
        /**
         * The single header view, returned for every view type 0; with only one header row, one
         * holder uses it.
         */
        final View header;

        GateAdapter(View header) {
            this.header = header;
        }

        final class Holder extends RecyclerView.ViewHolder {
            Holder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 only for position 0, so the header is never recycled into a gate row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new Holder(header);
            }
            TextView row = new TextView(parent.getContext());
            // Padding is in pixels, not dp.
            row.setPadding(36, 24, 36, 24);
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (position == 0) {
                return;
            }
            // Position 9, for example, gives gate 8, which is the SNR row of gate 0.
            int gate = position - 1;
            ((TextView) holder.itemView).setText(gateLabel(gate));
            // A new listener is set on each bind so a recycled row opens the gate it now shows.
            holder.itemView.setOnClickListener(new DebouncedClickListener(v -> showGate(gate)));
        }

        @Override
        public int getItemCount() {
            // Header plus eight threshold rows and eight SNR rows; without params only the header,
            // since gateLabel reads params.
            return params == null ? 1 : 17;
        }
    }

    /** Labels the setting callbacks refresh. */
    public static final class Binding {
        /**
         * Refreshed by the setting callbacks after a write succeeds; onCreate sets their first
         * text from params.
         */
        public TextView maxDistanceText;
        public TextView minDistanceText;
        public TextView unmannedDurationText;
        public TextView statusFrequencyText;
        public TextView distanceFrequencyText;
        public TextView infoText;
    }
}
