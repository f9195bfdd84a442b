/*
 * Builds the Rd-03E settings list and the dialogs that edit it. onCreate adds one clickable row
 * per parameter to the linear layout, fills the values from the "params" extra when it is present,
 * and, if the shared link is up, queries the module and watches for disconnects. The query's reply
 * and the disconnect are posted to the main-looper handler. showParamDialog builds a four-input or
 * two-input dialog from the same params and keeps it in the dialog field, so at most one is
 * showing. onDestroy drops pending posts, the dialog and the disconnect listener, but leaves the
 * link itself open.
 */
package com.quaverel.radar.rd03eranging;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import app.click.RadarTaskRunnable;
import app.radar.BleCommandSender;
import app.radar.ParamSettingsClickListener;
import app.radar.ParamSubmitListener;
import app.radar.RadarParams;
import app.radar.RangingDialogClickListener;
import app.radar.RangingSendClickListener;
import app.radar.RangingToastTask;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;
import databinding.DualInputDialogBinding;
import databinding.ParamInputBinding;

/**
 * Rd-03E ranging settings: one row per parameter the data screen read ("params" extra), each
 * opening its dialog; the firmware version row leads to the upgrade.
 */
public class Rd03eRangingParamSettingsActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public static int DEFAULT_MODE;
    public Views binding;
    /**
     * Null when the intent carries no "params" extra; then every row keeps its layout text and
     * showParamDialog returns at once.
     */
    public RadarParams params;
    public Handler handler;
    /**
     * Read from BleConnection.activeInstance in onCreate; null or disconnected means no query is
     * sent and no listener is added.
     */
    public BleConnection connection;
    /**
     * Taken from BleCommandSender.instance as it stands in onCreate; it is not looked up again
     * later.
     */
    public BleCommandSender commandSender;
    /** The one dialog showing (range, single value or four values). */
    public AlertDialog dialog;
    /**
     * Rows are appended in the order row() is called, so the order of the row calls in onCreate is
     * the order on screen.
     */
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd03e_ranging_param_settings);
        setTitle(R.string.radar_param_setting);
        list = findViewById(R.id.ll);
        params = getIntent().getParcelableExtra("params");
        connection = BleConnection.activeInstance;
        commandSender = BleCommandSender.instance;
        handler = new Handler(Looper.getMainLooper());
        binding = new Views();
        // Each row pairs a listener class with an index, and the indices do not follow screen
        // order; moving or adding a row means carrying its exact class and index with it.
        binding.versionItem = row(getString(R.string.rd03e_ranging_firmware_version), new ParamSettingsClickListener(this, 0));
        binding.movingRangeItem = row(getString(R.string.radar_range_of_moving), new ParamSettingsClickListener(this, 4));
        binding.inchingRangeItem = row(getString(R.string.radar_range_of_inching), new RangingDialogClickListener(this, 4));
        binding.unmannedTimeItem = row(getString(R.string.radar_unmanned_waiting_time), new RangingDialogClickListener(this, 5));
        binding.proximalMovingNoiseItem = row(getString(R.string.rd03e_ranging_proximal_moving_noise), new ParamSettingsClickListener(this, 5));
        binding.distalMovingNoiseItem = row(getString(R.string.rd03e_ranging_distal_moving_noise), new ParamSettingsClickListener(this, 6));
        binding.proximalInchingNoiseItem = row(getString(R.string.rd03e_ranging_proximal_inching_noise), new ParamSettingsClickListener(this, 7));
        binding.distalInchingNoiseItem = row(getString(R.string.rd03e_ranging_distal_inching_noise), new RangingDialogClickListener(this, 1));
        binding.movingClutterItem = row(getString(R.string.rd03e_ranging_moving_clutter), new RangingDialogClickListener(this, 0));
        binding.inchingClutterItem = row(getString(R.string.rd03e_ranging_inching_clutter), new RangingDialogClickListener(this, 2));
        binding.movingWindowItem = row(getString(R.string.rd03e_ranging_moving_window), new ParamSettingsClickListener(this, 1));
        binding.inchingWindowItem = row(getString(R.string.rd03e_ranging_inching_window), new ParamSettingsClickListener(this, 3));
        binding.abFilter1Item = row(getString(R.string.rd03e_ranging_ab_filter_n, 1), new ParamSettingsClickListener(this, 2));
        binding.abFilter2Item = row(getString(R.string.rd03e_ranging_ab_filter_n, 2), new RangingDialogClickListener(this, 6));
        binding.abFilter3Item = row(getString(R.string.rd03e_ranging_ab_filter_n, 3), new RangingDialogClickListener(this, 7));
        binding.abFilter4Item = row(getString(R.string.rd03e_ranging_ab_filter_n, 4), new RangingDialogClickListener(this, 8));
        binding.calibrationItem = row(getString(R.string.radar_distance_calibration_parameters), new RangingDialogClickListener(this, 3));
        // The null check guards all the setText calls below. Without params the version and value
        // texts stay as the row layout inflated them.
        RadarParams p = params;
        if (p != null) {
            // Range rows join min and max with "~"; for example min 0 and max 8 show as "0~8".
            binding.movingRangeItem.valueText.setText(p.movingRangeMin + "~" + p.movingRangeMax);
            binding.inchingRangeItem.valueText.setText(p.inchingRangeMin + "~" + p.inchingRangeMax);
            binding.unmannedTimeItem.valueText.setText(String.valueOf(p.unmannedTime));
            binding.proximalMovingNoiseItem.valueText.setText(String.valueOf(p.proximalMovingNoiseCoefficient));
            binding.distalMovingNoiseItem.valueText.setText(String.valueOf(p.distalMovingNoiseCoefficient));
            binding.proximalInchingNoiseItem.valueText.setText(String.valueOf(p.proximalInchingNoiseCoefficient));
            binding.distalInchingNoiseItem.valueText.setText(String.valueOf(p.distalInchingNoiseCoefficient));
            binding.movingClutterItem.valueText.setText(String.valueOf(p.movingClutterSuppressionCoefficient));
            binding.inchingClutterItem.valueText.setText(String.valueOf(p.inchingClutterSuppressionCoefficient));
            binding.movingWindowItem.valueText.setText(String.valueOf(p.movingSlidingWindowLength));
            binding.inchingWindowItem.valueText.setText(String.valueOf(p.inchingSlidingWindowLength));
            binding.abFilter1Item.valueText.setText(String.valueOf(p.abFilterCoefficient1));
            binding.abFilter2Item.valueText.setText(String.valueOf(p.abFilterCoefficient2));
            binding.abFilter3Item.valueText.setText(String.valueOf(p.abFilterCoefficient3));
            binding.abFilter4Item.valueText.setText(String.valueOf(p.abFilterCoefficient4));
            binding.calibrationItem.valueText.setText(String.valueOf(p.calibration));
        }
        // With no live link the rows still show the values the data screen read; only the query
        // and the disconnect listener are skipped.
        if (connection == null || connection.isDisconnected()) {
            return;
        }
        // Only a reply with code 0 is acted on, and only while the activity is not finishing; the
        // work is posted to the handler so it runs on the main looper.
        connection.sendQuery((code, version) -> {
            if (code == 0 && !isDestroyedOrFinishing()) {
                handler.post(new RadarTaskRunnable(9, this, version));
            }
        });
        // Registered after the query is sent; onDestroy removes it again.
        connection.addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears pending posts first, such as a queued version reply or toast, so none of them
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        ActivityManager.unregister(this);
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
        // Unlike the data screen, the link is not closed here; only this screen's disconnect
        // listener is removed, so the data screen can keep using the connection.
        if (connection != null) {
            connection.removeListener(this);
        }
    }

    @Override
    public void onDisconnect() {
        // Unlike onCreate's reply callback, this posts without checking whether the activity is
        // finishing; the handler is cleared in onDestroy.
        handler.post(new RangingToastTask(this, 0));
    }

    /**
     * The dialog of a group of values: 1 noise coefficients and 2 AB filter coefficients (four
     * decimals each), 3 clutter suppression and 4 sliding window length (moving and inching).
     */
    public void showParamDialog(int group) {
        // Every dialog starts from the read values, so without params nothing opens.
        if (params == null) {
            return;
        }
        // The previous dialog is dismissed before the field is overwritten below, which keeps only
        // one dialog on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        View root;
        View focus;
        // Groups 1 and 2 use the four-input layout. Any other value up to 2 also lands here and
        // shows the AB filter values, because only group 1 selects the noise fields. Values above
        // 2 use the two-input layout.
        if (group <= 2) {
            ParamInputBinding four = ParamInputBinding.inflate(getLayoutInflater());
            RadarParams p = params;
            four.titleText.setText(group == 1 ? R.string.rd03e_ranging_noise_coefficients : R.string.rd03e_ranging_ab_filter);
            four.firstInput.setText(String.valueOf(group == 1 ? p.proximalMovingNoiseCoefficient : p.abFilterCoefficient1));
            four.secondInput.setText(String.valueOf(group == 1 ? p.distalMovingNoiseCoefficient : p.abFilterCoefficient2));
            four.thirdInput.setText(String.valueOf(group == 1 ? p.proximalInchingNoiseCoefficient : p.abFilterCoefficient3));
            four.fourthInput.setText(String.valueOf(group == 1 ? p.distalInchingNoiseCoefficient : p.abFilterCoefficient4));
            // Cancel indices: 8 for the noise dialog, 12 for the AB filter dialog; confirm passes
            // mode 1 for noise and 0 for AB filter to ParamSubmitListener together with the
            // inputs.
            four.cancelButton.setOnClickListener(new ParamSettingsClickListener(this, group == 1 ? 8 : 12));
            four.confirmButton.setOnClickListener(new ParamSubmitListener(this, four, group == 1 ? 1 : 0));
            root = four.root;
            focus = four.firstInput;
        } else {
            DualInputDialogBinding two = DualInputDialogBinding.inflate(getLayoutInflater());
            // Group 3 edits the moving and inching clutter coefficients; any other value above 2,
            // such as 4, edits the two sliding window lengths.
            two.titleText.setText(group == 3 ? R.string.rd03e_ranging_clutter_suppression : R.string.rd03e_ranging_sliding_window);
            two.startInput.setText(String.valueOf(group == 3 ? params.movingClutterSuppressionCoefficient : params.movingSlidingWindowLength));
            two.endInput.setText(String.valueOf(group == 3 ? params.inchingClutterSuppressionCoefficient : params.inchingSlidingWindowLength));
            two.cancelButton.setOnClickListener(new ParamSettingsClickListener(this, group == 3 ? 14 : 15));
            two.confirmButton.setOnClickListener(new RangingSendClickListener(this, two, group == 3 ? 0 : 1));
            root = two.root;
            focus = two.startInput;
        }
        // The returned dialog is stored so a later call or onDestroy can dismiss it.
        dialog = ActivityManager.showRoundedDialog(this, root);
        // The first input is made focusable and focused, and the soft keyboard is forced visible,
        // so typing can start at once.
        focus.setFocusable(true);
        focus.setFocusableInTouchMode(true);
        focus.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Inflates with the list as parent for layout params but attachToRoot false, then adds the
     * view explicitly. Each click goes through DebouncedClickListener, and only the value TextView
     * is kept in the returned Row.
     */
    private Row row(String title, View.OnClickListener click) {
        View view = getLayoutInflater().inflate(R.layout.rd03e_ranging_param_row, list, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        view.setOnClickListener(new DebouncedClickListener(click));
        list.addView(view);
        Row row = new Row();
        row.valueText = view.findViewById(R.id.valueText);
        return row;
    }

    /** One settings row: its value text. */
    public static final class Row {
        /**
         * The value label that onCreate fills from params.
         */
        public TextView valueText;
    }

    /**
     * Holders of every row's value label, filled in onCreate; versionItem is never given a value
     * from params here.
     */
    public static final class Views {
        public Row versionItem;
        public Row movingRangeItem;
        public Row inchingRangeItem;
        public Row unmannedTimeItem;
        public Row proximalMovingNoiseItem;
        public Row distalMovingNoiseItem;
        public Row proximalInchingNoiseItem;
        public Row distalInchingNoiseItem;
        public Row movingClutterItem;
        public Row inchingClutterItem;
        public Row movingWindowItem;
        public Row inchingWindowItem;
        public Row abFilter1Item;
        public Row abFilter2Item;
        public Row abFilter3Item;
        public Row abFilter4Item;
        public Row calibrationItem;
    }
}
