/*
 * UI task posted through Rd03DataActivity's handler once a radar reply has been handled; its mode
 * picks the screen reaction. Modes 0, 2 and anything above 4 only refresh the status display. Mode
 * 4 also shows the success toast, mode 3 shows that toast and closes the activity, and mode 1
 * opens the parameter settings screen.
 */
package app.radar.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.radar.ble.ActivityManager;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd03.Rd03DataActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;

public final class RadarActivityTask implements Runnable {

    public final int mode;
    public final Rd03DataActivity activity;

    public RadarActivityTask(Rd03DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Rd03DataActivity __this = this.activity;
                __this.updateStatus();
                break;
            }
            case 1: {
                Rd03DataActivity $this = this.activity;
                // The activity may have closed while the reply was on its way, so no new screen is
                // started from one that is going away.
                if (!$this.isDestroyedOrFinishing()) {
                    ActivityManager.register($this);
                    Intent intent = new Intent($this, Rd03ParamSettingsActivity.class);
                    // The sample is changed in place: the current gate spacing is written onto the
                    // same ParsedFrame the activity holds, and that object goes into the intent as
                    // the "params" extra.
                    ParsedFrame params = $this.sample;
                    params.gateSpacing = $this.gateSpacing;
                    intent.putExtra("params", params);
                    $this.startActivity(intent);
                }
                break;
            }
            case 2: {
                Rd03DataActivity __this = this.activity;
                __this.updateStatus();
                break;
            }
            case 3: {
                Activity $this = this.activity;
                Toast.makeText($this, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                $this.finish();
                break;
            }
            case 4: {
                Rd03DataActivity $this = this.activity;
                $this.updateStatus();
                Toast.makeText($this, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Rd03DataActivity $this = this.activity;
                $this.updateStatus();
            }
        }
    }
}
