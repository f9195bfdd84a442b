/*
 * Receives the result of a BLE command issued from the ranging data screen and turns it into UI
 * work posted to the main handler. Every mode does nothing while the activity is destroyed or
 * finishing. On success, mode 0 sets openedSettings, removes the activity as a connection listener
 * and opens settings. Mode 1 reports success or failure. Other modes pass a RadarParams result to
 * ResponseRunnable.
 */
package app.radar;

import app.radar.ble.BleConnection;

import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;

public final class ConnectionCallback implements BleConnection.ResultCallback {

    public final int mode;
    public final Rd03eRangingDataActivity activity;

    public ConnectionCallback(Rd03eRangingDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(int err, Object value) {
        switch (mode) {
            case 0:
                Rd03eRangingDataActivity activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    if (err == 0) {
                        activity.openedSettings = true;
                        // The listener is removed here, before the success runnable is posted, so
                        // it happens even if the screen closes before that runnable runs.
                        activity.connection.removeListener(this.activity);
                        activity.mainHandler.post(new CommandSuccessRunnable(activity, 0));
                    } else {
                        activity.mainHandler.post(new CommandFailureRunnable(activity, 0));
                    }
                }
                break;
            case 1:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    if (err == 0) {
                        activity.mainHandler.post(new CommandSuccessRunnable(activity, 2));
                    } else {
                        activity.mainHandler.post(new CommandFailureRunnable(activity, 2));
                    }
                }
                break;
            default:
                activity = this.activity;
                // In this mode errors and payloads of other types are dropped without any
                // feedback.
                if (!activity.isDestroyedOrFinishing() && err == 0) {
                    if (value instanceof RadarParams) {
                        activity.mainHandler.post(new ResponseRunnable(2, activity, value));
                    }
                }
                break;
        }
    }
}
