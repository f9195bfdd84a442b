/*
 * Shows feedback on the radar data screen after a command attempt, with the branch chosen by mode.
 * Mode 0 shows a send-failure toast. Mode 1 refreshes the views and then shows a success toast.
 * Any other mode shows a reconnection message. As a Runnable it does this work whenever it is run,
 * for example after being posted to a handler.
 */
package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd03l.Rd03lDataActivity;

public final class CommandResultRunnable implements Runnable {
    public final int mode;
    public final Rd03lDataActivity activity;

    public CommandResultRunnable(Rd03lDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Rd03lDataActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Rd03lDataActivity activity1 = this.activity;
                activity1.refreshViews();
                Toast.makeText(activity1, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                return;
            default:
                BaseActivity baseActivity = this.activity;
                // Only this branch checks whether the activity is destroyed or finishing; modes 0
                // and 1 show their toasts without that check.
                if (!baseActivity.isDestroyedOrFinishing()) {
                    Toast.makeText(baseActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
