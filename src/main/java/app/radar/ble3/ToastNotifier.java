/*
 * Shows one of two toasts on the settings activity. Mode 0 shows the command-success message and
 * any other mode shows the reconnect message. Only the second branch checks isDestroyedOrFinishing
 * first, so mode 0 shows its toast even on a finishing activity.
 */
package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class ToastNotifier implements Runnable{

    public final int mode;

    public final Rd03lParamSettingsActivity activity;

    public ToastNotifier(Rd03lParamSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            }
            default:{
                BaseActivity activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
