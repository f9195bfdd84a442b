/*
 * Shows a failure toast for a command sent from the ranging data screen, running on the activity's
 * main handler. Modes 0, 1 and 2 all show the command-send-fail message. Any other mode shows the
 * reconnect message instead, and only while the activity is neither destroyed nor finishing.
 */
package app.radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;

public final class CommandFailureRunnable implements Runnable {

    public final int mode;
    public final Rd03eRangingDataActivity activity;

    public CommandFailureRunnable(Rd03eRangingDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Rd03eRangingDataActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                BaseActivity base = this.activity;
                // Only this branch checks the activity's state before touching it.
                if (!base.isDestroyedOrFinishing()) {
                    Toast.makeText(base, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
