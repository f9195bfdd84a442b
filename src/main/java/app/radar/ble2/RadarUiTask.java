/*
 * UI steps for the data screen, run on the activity's handler after a command result. The mode
 * picks one step: refresh the parameter view, open the settings screen, report success and close
 * the screen, or, for any mode above 4, show the send-failure toast. Modes 3 and 4 do the same
 * refresh and are posted by RadarParamCallback and RadarDataCallback respectively.
 */
package app.radar.ble2;

import android.content.Intent;
import android.widget.Toast;

import app.radar.ble.ActivityManager;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01DataActivity;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;

public final class RadarUiTask implements Runnable {
    public final int mode;
    public final Rd01DataActivity activity;

    public RadarUiTask(Rd01DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                activity.refreshParamsView();
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Checked again because the task runs later than it was posted, and the activity
                // may have started finishing in the meantime.
                if (!activity.isDestroyedOrFinishing()) {
                    ActivityManager.register(activity);
                    Intent intent = new Intent(activity, Rd01ParamSettingsActivity.class);
                    // The parameters go to the settings screen as the extra param_radar_params,
                    // which is why ConnectClickListener mode 0 will not start without them.
                    intent.putExtra("param_radar_params", activity.radarParams);
                    activity.startActivity(intent);
                }
                break;
            case 2:
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                // The data screen closes only after the success toast has been shown.
                activity.finish();
                break;
            case 3:
                activity.refreshParamsView();
                break;
            case 4:
                activity.refreshParamsView();
                break;
            default:
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
