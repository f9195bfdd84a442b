/*
 * UI task that shows a short toast on Rd03DataActivity. Modes 0, 1 and 2 all show the send-failed
 * message, and any other mode shows the reconnect message. Only the reconnect case checks here
 * whether the activity is destroyed or finishing. The failure toasts are posted by listeners that
 * make that check before posting.
 */
package app.radar.settings;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd03.Rd03DataActivity;

public final class RadarToastTask implements Runnable {

    public final int mode;
    public final Rd03DataActivity activity;

    public RadarToastTask(Rd03DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Rd03DataActivity $this = this.activity;
                Toast.makeText($this, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Rd03DataActivity $this = this.activity;
                Toast.makeText($this, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                Rd03DataActivity $this = this.activity;
                Toast.makeText($this, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                // The activity is used through its BaseActivity type, which is enough to call
                // isDestroyedOrFinishing.
                BaseActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing())
                    Toast.makeText($this, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
