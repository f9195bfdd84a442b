/*
 * Shows the command-send-failure toast after a failed write. Callbacks post it with their own
 * tags: 1 from IntSettingCallback, 4 from GateSettingCallback, 6 from PairSettingCallback, and 7
 * or 8 from RangeSettingCallback. It performs no lifecycle check itself; the callbacks shown check
 * isDestroyedOrFinishing before posting.
 */
package app.radar.ble3;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class SendFailToast implements Runnable {

    public final int mode;

    public final Rd03lParamSettingsActivity activity;

    public SendFailToast(Rd03lParamSettingsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Cases 1 to 7 and default are identical. Tag 8 and any unlisted value fall to default, so
        // every tag shows the same failure string.
        switch (mode) {
            case 1: {
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 3:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 4:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 5:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 6:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 7:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            default:{
                Rd03lParamSettingsActivity activity = this.activity;
                Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
