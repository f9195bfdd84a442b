/*
 * Updates the settings screen's two frequency labels with values the radar accepted, then shows a
 * toast. It touches views, so it must run on the main thread.
 */
package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

/** Shows the two accepted report frequencies (distance, status) and the success toast. */
public final class RangingStepCallback implements Runnable {
    public final Rd03lParamSettingsActivity activity;
    public final float distanceFrequency;
    public final float statusFrequency;

    public RangingStepCallback(Rd03lParamSettingsActivity activity, float distanceFrequency, float statusFrequency) {
        this.activity = activity;
        this.distanceFrequency = distanceFrequency;
        this.statusFrequency = statusFrequency;
    }

    @Override
    public final void run() {
        // String.valueOf on a float keeps a decimal part, so 1 shows as "1.0" and 0.5 shows as
        // "0.5".
        activity.binding.distanceFrequencyText.setText(String.valueOf(distanceFrequency));
        activity.binding.statusFrequencyText.setText(String.valueOf(statusFrequency));
        Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
    }
}
