/*
 * Sends the status frequency picked from a single-choice list and copies the remaining parameters
 * from the activity's current RadarParams at the moment of confirming. ValueSelectListener stores
 * the picked position in the shared holder array, and this listener reads that array when the
 * confirm button is pressed.
 */
package app.radar.ble3;

import android.content.DialogInterface;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

/**
 * Confirm button of the status-reporting-frequency list: writes the picked value (items[holder[0]],
 * in Hz) with the other general parameters unchanged.
 */
public final class ConfirmSelectionListener implements DialogInterface.OnClickListener {
    public final Rd03lParamSettingsActivity activity;
    public final String[] items;
    public final int[] holder;

    public ConfirmSelectionListener(Rd03lParamSettingsActivity activity, String[] items, int[] holder) {
        this.activity = activity;
        this.items = items;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No command is built until the screen has loaded its parameters and holds a connection.
        if (activity.params == null || activity.connection == null) {
            return;
        }
        if (activity.connection.isDisconnected()) {
            Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each item must be a number written as text: with holder[0] at 2 and items[2] set to
        // "0.5", f is 0.5.
        float f = Float.parseFloat(items[holder[0]]);
        RadarParams p = activity.params;
        activity.bleManager.sendGeneralParams(p.maxDistance, p.offset, p.unmannedDuration, f, p.distanceFrequency, p.mode,
            new DistanceCallback(activity, f));
    }
}
