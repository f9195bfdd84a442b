/*
 * Shows a command result toast on the radar data screen. The status and target callbacks post it
 * to the activity's handler.
 */
package radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03d.Rd03dDataActivity;

/**
 * Show radar command send result.
 */
public final class CommandResultToast implements Runnable {

    public final int kind;
    public final Rd03dDataActivity activity;

    public CommandResultToast(final Rd03dDataActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kind 0 shows success and closes the screen, kind 1 shows success only, and every other
        // kind (StatusCallback uses 2) shows failure.
        switch (kind) {
            case 0:
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 1:
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
