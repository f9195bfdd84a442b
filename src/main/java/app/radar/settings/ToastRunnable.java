/*
 * Shows one short toast on the settings activity: kind 0 shows the reconnected message, but only
 * while the activity is neither destroyed nor finishing; every other kind shows the command-send
 * failure message with no such check.
 */
package app.radar.settings;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;

public final class ToastRunnable implements Runnable {
    public final Rd03ParamSettingsActivity activity;
    public final int kind;

    public ToastRunnable(Rd03ParamSettingsActivity a, int k) {
        activity = a;
        kind = k;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                if (!activity.isDestroyedOrFinishing()) {
                    Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
            }
            default -> Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
