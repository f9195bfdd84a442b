/*
 * Runs on the data screen's main handler after a command succeeds. Mode 0 opens
 * Rd03eRangingParamSettingsActivity and passes the activity's params under the "params" extra, but
 * only while the activity is alive. Every other mode shows a success toast and closes the data
 * screen.
 */
package app.radar;

import android.content.Intent;
import android.widget.Toast;

import app.radar.ble.ActivityManager;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class CommandSuccessRunnable implements Runnable {

    public final int mode;
    public final Rd03eRangingDataActivity activity;

    public CommandSuccessRunnable(Rd03eRangingDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        switch (mode) {
            case 0:
                Rd03eRangingDataActivity activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    ActivityManager.register(activity);
                    intent = new Intent(activity, Rd03eRangingParamSettingsActivity.class);
                    intent.putExtra("params", activity.params);
                    activity.startActivity(intent);
                }
                break;
            case 1:
                activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                // ConnectionCallback posts mode 2 and RangingResponseHandler's default mode posts
                // mode 1, so both success paths end with the data screen finishing right after the
                // toast.
                activity.finish();
                break;
            default:
                activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
        }
    }
}
