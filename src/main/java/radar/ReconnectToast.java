/*
 * Shows a toast for a radar command result or a reconnection. The status and target callbacks post
 * it to the activity's handler.
 */
package radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03d.Rd03dDataActivity;

/**
 * Show radar command send result.
 */
public final class ReconnectToast implements Runnable {

    public final int kind;
    public final Rd03dDataActivity activity;

    public ReconnectToast(final Rd03dDataActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kinds 0 and 1 show failure, kind 2 shows success, and any other kind shows the
        // reconnected message.
        switch (kind) {
            case 0:
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                // Only the reconnected message checks the activity state here; the other kinds
                // rely on the check made by the callback that posts them.
                if (!activity.isDestroyedOrFinishing()) {
                    Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
