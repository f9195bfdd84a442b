/*
 * Runs after a confirmed gate write: it tells the gate list adapter that one row changed, then
 * shows the command-success toast. Both switch branches do the same work, so mode does not change
 * the result. GateSettingCallback passes mode 1.
 */
package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class GateUpdater implements Runnable {

    public final int mode;

    public final Rd03lParamSettingsActivity activity;
    public final int value;

    public GateUpdater(Rd03lParamSettingsActivity activity, int value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:{
                Rd03lParamSettingsActivity activity = this.activity;
                int index = this.value;
                // The adapter position is value plus one, so gate index 8 from GateSettingCallback
                // notifies position 9.
                activity.gateAdapter.notifyItemChanged(index + 1);
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            }
            default:{
                Rd03lParamSettingsActivity activity = this.activity;
                int index = this.value;
                activity.gateAdapter.notifyItemChanged(index + 1);
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
