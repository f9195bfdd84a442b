/*
 * Shows the command-send-fail toast on the parameter settings screen, using the activity as
 * context. All three branches show the same message, so every mode behaves alike. The runnable
 * touches the UI, so it is posted to a UI-thread handler by its callers.
 */
package app.radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class ParamFailureRunnable implements Runnable {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;

    public ParamFailureRunnable(Rd03eRangingParamSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Rd03eRangingParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
