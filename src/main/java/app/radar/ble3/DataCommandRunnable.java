/*
 * Performs one UI step on the radar data screen, selected by mode. Mode 0 shows a success toast
 * and then finishes the activity, and mode 2 shows a failure toast. Mode 1 and every other value
 * refresh the views. No branch checks first whether the activity is already finishing.
 */
package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lDataActivity;

public final class DataCommandRunnable implements Runnable {
    public final int mode;
    public final Rd03lDataActivity activity;

    public DataCommandRunnable(Rd03lDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Rd03lDataActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                // The toast is created and shown before finish() is called, while the activity is
                // still its context.
                activity.finish();
                return;
            case 1:
                Rd03lDataActivity activity1 = this.activity;
                activity1.refreshViews();
                return;
            case 2:
                Rd03lDataActivity activity2 = this.activity;
                Toast.makeText(activity2, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            // Any mode above 2, or a negative one, behaves exactly like mode 1.
            default:
                Rd03lDataActivity activity3 = this.activity;
                activity3.refreshViews();
                return;
        }
    }
}
