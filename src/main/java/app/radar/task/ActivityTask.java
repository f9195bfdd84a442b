package app.radar.task;

import com.quaverel.radar.rd03l.Rd03lDataActivity;

import app.radar.ble.BleConnection;
import app.radar.ble3.CommandResultRunnable;
import app.radar.ble3.DataCommandRunnable;

/**
 * Result of the Rd03l data screen's reboot button (kind 7): success shows the toast and finishes
 * the screen, failure shows the failure toast. Results after the screen closes are dropped.
 */
public final class ActivityTask implements BleConnection.ResultCallback {
    public final int kind;
    public final Rd03lDataActivity activity;

    public ActivityTask(int kind, Rd03lDataActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object value) {
        if (activity.isDestroyedOrFinishing()) {
            return;
        }
        if (code == 0) {
            activity.handler.post(new DataCommandRunnable(activity, 0));
        } else {
            activity.handler.post(new CommandResultRunnable(activity, 0));
        }
    }
}
