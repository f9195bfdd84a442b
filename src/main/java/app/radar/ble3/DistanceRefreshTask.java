package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

/**
 * Shows an accepted value and the success toast. Mode 0 sets the status-frequency label, 1 the
 * max-distance label, and any other mode the status-frequency label as well.
 */
public final class DistanceRefreshTask implements Runnable {
    public final Rd03lParamSettingsActivity activity;
    public final float value;
    public final int mode;

    public DistanceRefreshTask(Rd03lParamSettingsActivity activity, float value, int mode) {
        this.activity = activity;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                activity.binding.maxDistanceText.setText(activity.distanceFormat.format(value + 1.0E-4f));
                break;
            default:
                activity.binding.statusFrequencyText.setText(String.valueOf(value));
                break;
        }
        Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
    }
}
