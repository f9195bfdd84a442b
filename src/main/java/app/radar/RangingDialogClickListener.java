/*
 * Routes clicks on the ranging settings rows by mode. Modes 0, 1, 2, 6, 7 and every other value
 * delegate to showParamDialog with argument 3, 1 or 2, while modes 3, 4 and 5 build an input
 * dialog inline. Each inline dialog first dismisses the activity's current dialog and then
 * replaces the single dialog field with itself. It pre-fills its inputs from the activity's params
 * and wires cancel to ParamSettingsClickListener and confirm to a listener that reads the inputs
 * back. RangingInputClickListener dismisses activity.dialog on confirm, which is why each new
 * dialog is stored there.
 */
package app.radar;

import android.text.InputType;
import android.view.View;
import android.view.WindowManager;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import app.radar.ble.ActivityManager;
import databinding.DualInputDialogBinding;
import app.radar.dialog.DistanceInputDialog;

public final class RangingDialogClickListener implements View.OnClickListener {

    /**
     * Fixed per instance: 0 and 2 open showParamDialog(3), 1 opens showParamDialog(1), and 6, 7
     * and every value outside 0 to 7 open showParamDialog(2).
     */
    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;

    public RangingDialogClickListener(Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity, int i) {
        this.mode = i;
        this.activity = rd03eRangingParamSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                rd03eRangingParamSettingsActivity.showParamDialog(3);
                return;
            case 1:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                rd03eRangingParamSettingsActivity2.showParamDialog(1);
                return;
            case 2:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity3 = this.activity;
                rd03eRangingParamSettingsActivity3.showParamDialog(3);
                return;
            case 3:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity4 = this.activity;
                // The previous dialog is dismissed before the field is overwritten, so only one
                // parameter dialog is open at a time and the old one is not left showing without a
                // reference.
                if (rd03eRangingParamSettingsActivity4.dialog != null) {
                    rd03eRangingParamSettingsActivity4.dialog.dismiss();
                }
                DistanceInputDialog calibrationBinding = DistanceInputDialog.inflate(rd03eRangingParamSettingsActivity4.getLayoutInflater());
                calibrationBinding.titleText.setText(R.string.radar_distance_calibration_parameters);
                // The signed number type lets a calibration below zero be typed; this is why mode
                // 1 of RangingInputClickListener rejects a lone '-' or '+', which Integer.parseInt
                // cannot parse.
                calibrationBinding.input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The watcher is attached before setText, so it also sees the pre-filled value.
                calibrationBinding.input.addTextChangedListener(new LongRangeTextWatcher());
                // Pre-fills the current calibration as text, e.g. -15 shows as "-15".
                calibrationBinding.input.setText(String.valueOf(rd03eRangingParamSettingsActivity4.params.calibration));
                calibrationBinding.cancelButton.setOnClickListener(new app.radar.ParamSettingsClickListener(rd03eRangingParamSettingsActivity4, 10));
                // Mode 1 of RangingInputClickListener handles this signed calibration value; mode
                // 0 serves the unmanned waiting time dialog below.
                calibrationBinding.confirmButton.setOnClickListener(new RangingInputClickListener(rd03eRangingParamSettingsActivity4, calibrationBinding, 1));
                // The dialog returned here is the one that confirm and cancel later reach through
                // activity.dialog.
                rd03eRangingParamSettingsActivity4.dialog = ActivityManager.showRoundedDialog(rd03eRangingParamSettingsActivity4, calibrationBinding.root);
                calibrationBinding.input.setFocusable(true);
                calibrationBinding.input.setFocusableInTouchMode(true);
                // Focus and soft input mode are set only after showRoundedDialog, because
                // getWindow() is read from the dialog it returns.
                calibrationBinding.input.requestFocus();
                // keep the soft keyboard visible
                rd03eRangingParamSettingsActivity4.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return;
            case 4:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity5 = this.activity;
                if (rd03eRangingParamSettingsActivity5.dialog != null) {
                    rd03eRangingParamSettingsActivity5.dialog.dismiss();
                }
                DualInputDialogBinding inchingBinding = DualInputDialogBinding.inflate(rd03eRangingParamSettingsActivity5.getLayoutInflater());
                inchingBinding.titleText.setText(R.string.radar_range_of_inching);
                // One watcher instance is attached to both the start and the end field.
                MaxValue425TextWatcher maxValue425TextWatcher = new MaxValue425TextWatcher();
                inchingBinding.startInput.addTextChangedListener(maxValue425TextWatcher);
                inchingBinding.endInput.addTextChangedListener(maxValue425TextWatcher);
                // Start is filled from inchingRangeMin and end from inchingRangeMax, after the
                // watchers are attached so that they see these values.
                inchingBinding.startInput.setText(String.valueOf(rd03eRangingParamSettingsActivity5.params.inchingRangeMin));
                inchingBinding.endInput.setText(String.valueOf(rd03eRangingParamSettingsActivity5.params.inchingRangeMax));
                inchingBinding.cancelButton.setOnClickListener(new app.radar.ParamSettingsClickListener(rd03eRangingParamSettingsActivity5, 13));
                // RangeConfirmListener mode 1 gets this binding so that it can read both fields on
                // confirm.
                inchingBinding.confirmButton.setOnClickListener(new RangeConfirmListener(rd03eRangingParamSettingsActivity5, inchingBinding, 1));
                rd03eRangingParamSettingsActivity5.dialog = ActivityManager.showRoundedDialog(rd03eRangingParamSettingsActivity5, inchingBinding.root);
                inchingBinding.startInput.setFocusable(true);
                inchingBinding.startInput.setFocusableInTouchMode(true);
                // Only startInput takes focus, so typing begins on the start value.
                inchingBinding.startInput.requestFocus();
                rd03eRangingParamSettingsActivity5.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return;
            case 5:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity6 = this.activity;
                if (rd03eRangingParamSettingsActivity6.dialog != null) {
                    rd03eRangingParamSettingsActivity6.dialog.dismiss();
                }
                DistanceInputDialog waitTimeBinding = DistanceInputDialog.inflate(rd03eRangingParamSettingsActivity6.getLayoutInflater());
                // Unlike the calibration dialog, no input type is set here, so the layout's own
                // input type applies.
                waitTimeBinding.titleText.setText(R.string.radar_unmanned_waiting_time);
                waitTimeBinding.input.addTextChangedListener(new MaxValueTextWatcher());
                waitTimeBinding.input.setText(String.valueOf(rd03eRangingParamSettingsActivity6.params.unmannedTime));
                waitTimeBinding.cancelButton.setOnClickListener(new app.radar.ParamSettingsClickListener(rd03eRangingParamSettingsActivity6, 9));
                // Confirm goes to RangingInputClickListener mode 0, which dismisses the dialog,
                // parses the text and sends it with the stored moving and inching range values.
                waitTimeBinding.confirmButton.setOnClickListener(new RangingInputClickListener(rd03eRangingParamSettingsActivity6, waitTimeBinding, 0));
                rd03eRangingParamSettingsActivity6.dialog = ActivityManager.showRoundedDialog(rd03eRangingParamSettingsActivity6, waitTimeBinding.root);
                waitTimeBinding.input.setFocusable(true);
                waitTimeBinding.input.setFocusableInTouchMode(true);
                waitTimeBinding.input.requestFocus();
                rd03eRangingParamSettingsActivity6.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return;
            case 6:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity7 = this.activity;
                rd03eRangingParamSettingsActivity7.showParamDialog(2);
                return;
            case 7:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity8 = this.activity;
                rd03eRangingParamSettingsActivity8.showParamDialog(2);
                return;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity9 = this.activity;
                rd03eRangingParamSettingsActivity9.showParamDialog(2);
                return;
        }
    }
}
