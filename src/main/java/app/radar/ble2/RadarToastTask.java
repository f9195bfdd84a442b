/*
 * Runnable that shows one toast on the Rd01 data screen, chosen by taskId. Ids 0 to 2 all show the
 * send-failure message, 3 shows the success message and then finishes the activity, and any other
 * id shows the reconnect message.
 */
package app.radar.ble2;

import android.app.Activity;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd01.Rd01DataActivity;

public final class RadarToastTask implements Runnable {
    public final int taskId;
    public final Rd01DataActivity activity;

    public RadarToastTask(Rd01DataActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                Rd01DataActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Rd01DataActivity activity2 = this.activity;
                Toast.makeText(activity2, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Rd01DataActivity activity3 = this.activity;
                Toast.makeText(activity3, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 3:
                Activity callback = this.activity;
                Toast.makeText(callback, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                // Case 3 closes the screen after a successful send, so success in this case also
                // ends the data activity.
                callback.finish();
                return;
            default:
                final BaseActivity call = this.activity;
                // Only this branch checks the activity's state. The failure and success branches
                // show their toast unconditionally.
                if (!call.isDestroyedOrFinishing()) {
                    Toast.makeText(call, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
        }
    }
}
