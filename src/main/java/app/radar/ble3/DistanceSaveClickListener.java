/*
 * Saves the near distance typed into DistanceInputDialog. The entered value replaces only the
 * offset among the general radar parameters, and the other values are copied from activity.params.
 * A value that leaves less than 0.7 between it and maxDistance keeps the dialog open and shows the
 * error text instead of sending.
 */
package app.radar.ble3;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.ConfirmDialogFragment;
import app.radar.dialog.DistanceInputDialog;

public final class DistanceSaveClickListener implements View.OnClickListener {
    public final Rd03lParamSettingsActivity activity;
    public final EditText distanceInput;
    public final DistanceInputDialog views;
    public final ConfirmDialogFragment dialog;

    public DistanceSaveClickListener(Rd03lParamSettingsActivity activity, EditText distanceInput, DistanceInputDialog views, ConfirmDialogFragment dialog) {
        this.activity = activity;
        this.distanceInput = distanceInput;
        this.views = views;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Rd03lParamSettingsActivity activity = this.activity;
        EditText distanceInput = this.distanceInput;
        DistanceInputDialog views = this.views;
        ConfirmDialogFragment dialog = this.dialog;
        String text = distanceInput.getText().toString();
        // Empty input counts as 0, which passes the check below whenever maxDistance is at least
        // 0.7.
        float near = TextUtils.isEmpty(text) ? 0 : Float.parseFloat(text);
        // With maxDistance 6.0, a near value of 5.5 leaves 0.5 and is rejected, while 5.0 leaves
        // 1.0 and is sent.
        if (activity.params.maxDistance - near < 0.7f) {
            views.errorText.setText(String.format(activity.getString(R.string.radar_detection_distance_max_minus_min_must_greater_than_or_equal_f), 0.7f));
            views.errorText.setVisibility(View.VISIBLE);
            return;
        }

        // The dialog closes before the link is checked, so a disconnected radar shows the toast
        // with the dialog already gone.
        dialog.dismiss();
        if (activity.params != null && activity.connection != null) {
            if (activity.connection.isDisconnected()) {
                Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            RadarParams p = activity.params;
            activity.bleManager.sendGeneralParams(p.maxDistance, near, p.unmannedDuration,
                    p.statusFrequency, p.distanceFrequency, p.mode, new DistanceTextCallback(activity, near, text));
        }
    }
}
