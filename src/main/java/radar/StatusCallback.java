/*
 * Turns a command outcome into a toast posted to the data screen's handler, and does nothing once
 * the activity is destroyed or finishing.
 */
package radar;

import com.quaverel.radar.rd03d.Rd03dDataActivity;

import app.radar.ble.BleConnection;

public final class StatusCallback implements BleConnection.ResultCallback {

    public final int mode;
    public final Rd03dDataActivity activity;

    public StatusCallback(final Rd03dDataActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(final int error, final Object obj) {
        // In mode 0, success shows the success toast and closes the screen, and failure shows the
        // fail toast. In other modes, success maps to ReconnectToast kind 2 (success) and failure
        // to CommandResultToast kind 2 (fail).
        switch (mode) {
            case 0:
                if (!activity.isDestroyedOrFinishing()) {
                    if (0 == error) {
                        activity.handler.post(new CommandResultToast(activity, 0));
                    } else {
                        activity.handler.post(new ReconnectToast(activity, 0));
                    }
                }
                break;
            default:
                if (!activity.isDestroyedOrFinishing()) {
                    if (0 == error) {
                        activity.handler.post(new ReconnectToast(activity, 2));
                    } else {
                        activity.handler.post(new CommandResultToast(activity, 2));
                    }
                }
                break;
        }
    }
}
