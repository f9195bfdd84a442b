/*
 * Handles the confirm button of two Rd03l settings dialogs, with the mode fixed by which
 * constructor is used. Mode 0 reads an integer, requires at least 10 and calls sendGeneralParams
 * with it in the third slot, where other calls pass params.unmannedDuration; the remaining
 * arguments come from the current params. The other mode reads the maximum distance, raises it to
 * at least 0.7 and requires it to exceed params.offset by at least 0.7. It then sends that
 * distance as the first argument, with the remaining values taken from params.
 */
package app.radar.ble3;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.radar.ble.ConfirmDialogFragment;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;
import app.radar.dialog.DistanceInputDialog;

public final class RangeCheckClickListener implements View.OnClickListener {
    public final int mode;
    public final Rd03lParamSettingsActivity activity;
    public final ConfirmDialogFragment dialog;
    public final EditText input;
    /**
     * This field holds the hint TextView in mode 0 and the DistanceInputDialog in the other mode.
     */
    public final Object view;

    public RangeCheckClickListener(
            Rd03lParamSettingsActivity activity, ConfirmDialogFragment dialog, EditText input, TextView hint) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.view = hint;
    }

    /**
     * This constructor swaps the roles of its arguments: the DistanceInputDialog goes into view
     * and the ConfirmDialogFragment into dialog.
     */
    public RangeCheckClickListener(
            Rd03lParamSettingsActivity activity, EditText input, DistanceInputDialog dialog, ConfirmDialogFragment fragment) {
        this.mode = 1;
        this.activity = activity;
        this.input = input;
        this.view = dialog;
        this.dialog = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                Rd03lParamSettingsActivity activity5 = (Rd03lParamSettingsActivity) this.activity;
                ConfirmDialogFragment dialog5 = (ConfirmDialogFragment) this.dialog;
                EditText input5 = (EditText) this.input;
                TextView hint5 = (TextView) this.view;
                // Without loaded params or a connection, the dialog is just closed.
                if (null != activity5.params && null != activity5.connection) {
                    if (activity5.connection.isDisconnected()) {
                        Toast.makeText(activity5, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                        dialog5.dismiss();
                    } else {
                        String datumStr = input5.getText().toString();
                        // An empty field counts as 0 and fails the minimum of 10; non-numeric text
                        // makes parseInt throw.
                        int datum = TextUtils.isEmpty(datumStr) ? 0 : Integer.parseInt(datumStr);
                        // On failure the dialog stays open and shows the hint, so the user can
                        // enter a new value.
                        if (datum < 10) {
                            hint5.setText(String.format(activity5.getString(R.string.radar_min_must_greater_than_or_equal), Integer.valueOf(10)));
                            hint5.setVisibility(View.VISIBLE);
                        } else {
                            dialog5.dismiss();
                            // IntSettingCallback receives both the parsed value and its original
                            // text.
                            activity5.bleManager.sendGeneralParams(activity5.params.maxDistance, activity5.params.offset, datum, activity5.params.statusFrequency, activity5.params.distanceFrequency, activity5.params.mode, new IntSettingCallback(datum, activity5, datumStr));
                        }
                    }
                } else {
                    dialog5.dismiss();
                }
                return;
            // Every mode other than 0 runs here, and that is how the DistanceInputDialog
            // constructor's mode 1 is handled.
            default:
                Rd03lParamSettingsActivity activity0 = (Rd03lParamSettingsActivity) this.activity;
                EditText input0 = (EditText) this.input;
                DistanceInputDialog fragment0 = (DistanceInputDialog) this.view;
                ConfirmDialogFragment dialog0 = (ConfirmDialogFragment) this.dialog;
                String max0 = input0.getText().toString();
                // An empty field counts as 0 and is then raised to the 0.7 floor.
                float maxSpinValue0 = TextUtils.isEmpty(max0) ? 0.0f : Float.parseFloat(max0);
                if (maxSpinValue0 < 0.7f) {
                    maxSpinValue0 = 0.7f;
                }
                // This check runs before the null checks below. For example, with an offset of
                // 0.5, an input of 1.0 leaves 0.5 and shows the error, while 1.3 leaves 0.8 and
                // passes.
                if (maxSpinValue0 - activity0.params.offset < 0.7f) {
                    TextView view0 = fragment0.errorText;
                    String preMax = activity0.getString(R.string.radar_detection_distance_max_minus_min_must_greater_than_or_equal_f);
                    float val = 0.7f;
                    view0.setText(String.format(preMax, Float.valueOf(val)));
                    fragment0.errorText.setVisibility(View.VISIBLE);
                    // The dialog stays open on this error, so a corrected value can be entered.
                    return;
                }
                // Past the range check the dialog closes, even when the connection checks below
                // prevent any send.
                dialog0.dismiss();
                if (null != activity0.params && null != activity0.connection) {
                    if (activity0.connection.isDisconnected()) {
                        Toast.makeText(activity0, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        RadarBleManager manager = activity0.bleManager;
                        RadarParams params = activity0.params;
                        // The clamped value is what gets sent and stored; with an offset of 0, a
                        // typed 0.5 is sent as 0.7.
                        manager.sendGeneralParams(maxSpinValue0, params.offset, params.unmannedDuration, params.statusFrequency, params.distanceFrequency, params.mode, new RangeSettingCallback(activity0, maxSpinValue0, 0));
                    }
                }

        }
    }
}
