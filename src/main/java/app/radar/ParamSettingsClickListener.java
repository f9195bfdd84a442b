/*
 * One click listener class serves many controls on the parameter settings screen, and the mode
 * chosen at construction selects the action. Mode 0 opens RadarOtaUpgradeActivity with the shown
 * version text when a connection exists and is not disconnected; otherwise it shows the reconnect
 * toast. Modes 1, 2, 3, 5, 6 and 7 call showParamDialog with 4, 2, 4, 1, 1 and 1. Mode 4 builds
 * the moving-range dialog itself. Modes 8 and above close the current dialog.
 */
package app.radar;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import databinding.DualInputDialogBinding;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;

public final class ParamSettingsClickListener implements View.OnClickListener {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;

    public ParamSettingsClickListener(Rd03eRangingParamSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Rd03eRangingParamSettingsActivity activity;
        switch (mode) {
            case 0:
                activity = this.activity;
                BleConnection connection = activity.connection;
                // A null connection makes the click do nothing at all, not even show the toast.
                if (connection != null) {
                    if (connection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityManager.register(activity);
                        Intent intent = new Intent(activity, RadarOtaUpgradeActivity.class);
                        // getText returns a CharSequence, so the extra is stored as that type
                        // rather than as a String.
                        intent.putExtra("version", activity.binding.versionItem.valueText.getText());
                        activity.startActivity(intent);
                    }
                }
                break;
            case 1:
                activity = this.activity;
                activity.showParamDialog(4);
                break;
            case 2:
                activity = this.activity;
                activity.showParamDialog(2);
                break;
            case 3:
                activity = this.activity;
                activity.showParamDialog(4);
                break;
            case 4:
                activity = this.activity;
                // activity.dialog holds a single reference that is replaced below, so any dialog
                // still open is closed first.
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                DualInputDialogBinding binding = DualInputDialogBinding.inflate(activity.getLayoutInflater());
                binding.titleText.setText(R.string.radar_range_of_moving);
                // The watcher keeps no state and acts only on the Editable it is handed, so one
                // instance can serve both fields.
                MaxValue717TextWatcher watcher = new MaxValue717TextWatcher();
                binding.startInput.addTextChangedListener(watcher);
                binding.endInput.addTextChangedListener(watcher);
                // Prefilling comes after the watchers are attached, so the stored minimum and
                // maximum also pass through the 717 cap as they are set.
                binding.startInput.setText(String.valueOf(activity.params.movingRangeMin));
                binding.endInput.setText(String.valueOf(activity.params.movingRangeMax));
                // Cancel uses mode 11 of this class, which closes activity.dialog; by the time of
                // the click, that field holds the dialog created below.
                binding.cancelButton.setOnClickListener(new ParamSettingsClickListener(activity, 11));
                binding.confirmButton.setOnClickListener(new RangeConfirmListener(activity, binding, 0));
                // Must be assigned before the focus and window calls below, which reach the dialog
                // through activity.dialog.
                activity.dialog = ActivityManager.showRoundedDialog(activity, binding.root);
                binding.startInput.setFocusable(true);
                binding.startInput.setFocusableInTouchMode(true);
                binding.startInput.requestFocus();
                // Keeps the soft keyboard shown so the focused start field can be typed into at
                // once.
                activity.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case 5:
                activity = this.activity;
                activity.showParamDialog(1);
                break;
            case 6:
                activity = this.activity;
                activity.showParamDialog(1);
                break;
            case 7:
                activity = this.activity;
                activity.showParamDialog(1);
                break;
            // Modes 8 through 14 and any higher mode only close activity.dialog; mode 11 is the
            // cancel button of the moving-range dialog built in mode 4.
            case 8:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            case 9:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            case 10:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            case 11:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            case 12:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            case 13:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            case 14:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
            default:
                activity = this.activity;
                activity.dialog.dismiss();
                break;
        }
    }
}
