/*
 * Handles taps on the parameter screen's rows. Each general row opens a one-field dialog filled
 * with the stored value. On Confirm it calls writeGeneral with the new value in its own slot and
 * every other slot taken from the screen's params. ParamAdapter and CheckedChangeAction also use
 * isConnected, and CheckedChangeAction uses writeGeneral for the speed. params changes only in
 * writeGeneral's success branch, after the module's answer is posted to the screen's uiHandler.
 */
package radarui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;
import com.quaverel.radarsdk.RadarBLEManager;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;

import app.radar.ble.ActivityManager;

/**
 * Rows of the parameter screen. Actions 0-4 edit one general parameter (unmanned time, nearest and
 * farthest distance, status and distance reporting frequency) and write all general parameters
 * again with it (0x70); action 5 opens the firmware upgrade with the version shown.
 */
public final class ParamClickAction implements View.OnClickListener {

    public final Rd03lV2ParamSettingsActivity activity;
    public final int action;

    public ParamClickAction(Rd03lV2ParamSettingsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        Rd03lV2ParamSettingsActivity activity = this.activity;
        // Every action, opening the upgrade included, first needs params and a live link.
        if (!isConnected(activity)) {
            return;
        }
        Rd03lV2Params params = activity.params;
        switch (action) {
            case 0:
                // The unmanned-time dialog accepts digits only, and its float is cast back to int:
                // typing 30 gives 30.0, then 30.
                showInput(activity, R.string.radar_unmanned_duration, String.valueOf(params.unmannedReportTime), false,
                        value -> writeGeneral(activity, params.farthestRangeGate, params.nearestRangeGate, (int) value,
                                params.statusReportingFrequency, params.distanceReportingFrequency, params.responseSpeed));
                break;
            case 1:
                // 0.0001 is added before formatting so that floats stored just under a step, such
                // as 0.7499999, move past it. The typed value fills the second (nearest) slot.
                showInput(activity, R.string.radar_sdk_min_detection_distance_m, activity.numberFormat.format(params.nearestRangeGate + 0.0001F), true,
                        value -> writeGeneral(activity, params.farthestRangeGate, value, params.unmannedReportTime,
                                params.statusReportingFrequency, params.distanceReportingFrequency, params.responseSpeed));
                break;
            case 2:
                // The typed value fills the first (farthest) slot; the other slots come from
                // params when Confirm is pressed.
                showInput(activity, R.string.radar_max_detection_distance_m, activity.numberFormat.format(params.farthestRangeGate + 0.0001F), true,
                        value -> writeGeneral(activity, value, params.nearestRangeGate, params.unmannedReportTime,
                                params.statusReportingFrequency, params.distanceReportingFrequency, params.responseSpeed));
                break;
            case 3:
                // Frequencies are shown with String.valueOf, so a stored 5 reads as "5.0".
                showInput(activity, R.string.radar_status_reporting_frequency_hz, String.valueOf(params.statusReportingFrequency), true,
                        value -> writeGeneral(activity, params.farthestRangeGate, params.nearestRangeGate, params.unmannedReportTime,
                                value, params.distanceReportingFrequency, params.responseSpeed));
                break;
            case 4:
                showInput(activity, R.string.radar_distance_reporting_frequency_hz, String.valueOf(params.distanceReportingFrequency), true,
                        value -> writeGeneral(activity, params.farthestRangeGate, params.nearestRangeGate, params.unmannedReportTime,
                                params.statusReportingFrequency, value, params.responseSpeed));
                break;
            // Any action outside 0 to 4 opens the upgrade, passing the on-screen version text
            // under "version".
            default:
                ActivityManager.register(activity);
                Intent intent = new Intent(activity, RadarOtaUpgradeActivity.class);
                intent.putExtra("version", activity.binding.versionValue.getText());
                activity.startActivity(intent);
                break;
        }
    }

    /** A value typed into an input dialog. */
    interface ValueInput {
        /**
         * Called only with text that parsed as a float.
         */
        void onValue(float value);
    }

    /** Needs the params and a live link; a dropped link shows the reconnect message. */
    static boolean isConnected(Rd03lV2ParamSettingsActivity activity) {
        // If params, the manager or the command object is missing, or the screen is closing, the
        // method returns false with no message, so the tap is ignored silently.
        if (activity.params == null || activity.bleManager == null || activity.cmd == null
                || activity.isDestroyedOrFinishing()) {
            return false;
        }
        if (activity.bleManager.isDisconnected()) {
            Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    static void showInput(Rd03lV2ParamSettingsActivity activity, int title, String current, boolean decimal, ValueInput input) {
        EditText editText = new EditText(activity);
        // Only fields that accept fractions get the decimal flag; the unmanned time gets plain
        // digits.
        editText.setInputType(decimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);
        editText.setText(current);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(48, 24, 48, 0);
        layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.radar_confirm, (dialog, which) -> {
                    float value;
                    try {
                        // The text is trimmed first. Empty or non-numeric input shows the failure
                        // toast and never reaches the ValueInput.
                        value = Float.parseFloat(editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    input.onValue(value);
                })
                .show();
    }

    /** Writes every general parameter; on success the screen's params and rows take the new values. */
    static void writeGeneral(Rd03lV2ParamSettingsActivity activity, float farthest, float nearest, int unmanned,
                             float statusFrequency, float distanceFrequency, int responseSpeed) {
        // All six values are sent together, so each caller must pass the stored value for every
        // parameter it is not changing.
        activity.cmd.enableEditSetGeneralParamsDisableEdit(farthest, nearest, unmanned, statusFrequency,
                distanceFrequency, responseSpeed, (code, data) -> activity.uiHandler.post(() -> {
                    // If the screen closed before the answer came back, all view updates are
                    // skipped.
                    if (activity.isDestroyedOrFinishing()) {
                        return;
                    }
                    // After a failure params keeps its old values. A stored speed of 10 maps to
                    // rbNormal; any other speed maps to rbFast.
                    if (code != RadarBLEManager.LE_SUCCESS) {
                        // The speed radio goes back to the kept speed; CheckedChangeAction sends nothing for it.
                        activity.binding.radioSpeed.check(activity.params.responseSpeed == 10 ? R.id.rbNormal : R.id.rbFast);
                        Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // This is the same params object the row dialogs read from, so later edits
                    // start from these values.
                    Rd03lV2Params params = activity.params;
                    params.farthestRangeGate = farthest;
                    params.nearestRangeGate = nearest;
                    params.unmannedReportTime = unmanned;
                    params.statusReportingFrequency = statusFrequency;
                    params.distanceReportingFrequency = distanceFrequency;
                    params.responseSpeed = responseSpeed;
                    // The speed radio is not set on success, because it already shows the speed
                    // that was written.
                    activity.binding.unmannedTimeValue.setText(String.valueOf(unmanned));
                    activity.binding.nearestRangeValue.setText(activity.numberFormat.format(nearest + 0.0001F));
                    activity.binding.farthestRangeValue.setText(activity.numberFormat.format(farthest + 0.0001F));
                    activity.binding.statusFrequencyValue.setText(String.valueOf(statusFrequency));
                    activity.binding.distanceFrequencyValue.setText(String.valueOf(distanceFrequency));
                    Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                }));
    }
}
