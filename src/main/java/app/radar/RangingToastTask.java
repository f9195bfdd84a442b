/*
 * Shows one toast on the ranging settings activity, chosen by mode. Mode 0 shows the reconnect
 * message only while the activity is neither destroyed nor finishing; every other mode shows the
 * command-send-failure message with no such check. Toasts must be shown from the main thread, so
 * this runnable has to run there.
 */
package app.radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class RangingToastTask implements Runnable {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;

    public RangingToastTask(Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity, int i) {
        this.mode = i;
        this.activity = rd03eRangingParamSettingsActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                // This check lets a run that arrives late do nothing once the activity is closing.
                if (!rd03eRangingParamSettingsActivity.isDestroyedOrFinishing()) {
                    Toast.makeText(rd03eRangingParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 1:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                // The getClass() result is discarded; the call only makes a null activity fail
                // here with NullPointerException before Toast is reached.
                rd03eRangingParamSettingsActivity2.getClass();
                Toast.makeText(rd03eRangingParamSettingsActivity2, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity3 = this.activity;
                rd03eRangingParamSettingsActivity3.getClass();
                Toast.makeText(rd03eRangingParamSettingsActivity3, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 3:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity4 = this.activity;
                rd03eRangingParamSettingsActivity4.getClass();
                Toast.makeText(rd03eRangingParamSettingsActivity4, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 4:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity5 = this.activity;
                rd03eRangingParamSettingsActivity5.getClass();
                Toast.makeText(rd03eRangingParamSettingsActivity5, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            // Modes 1 to 4 and every other value behave identically.
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity6 = this.activity;
                rd03eRangingParamSettingsActivity6.getClass();
                Toast.makeText(rd03eRangingParamSettingsActivity6, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
