/*
 * Handles the device's reply to a write of the status-frequency value from the parameter settings
 * screen. While the activity is alive and result is 0, it stores the distance in
 * params.statusFrequency and then posts a DistanceRefreshTask to the activity's handler. Any other
 * result posts a failure toast task with code 3.
 */
package app.radar.ble3;

import app.radar.ble.BleConnection;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class DistanceCallback implements BleConnection.ResultCallback {
    public final Rd03lParamSettingsActivity activity;
    public final float distance;

    public DistanceCallback(Rd03lParamSettingsActivity activity, float distance) {
        this.activity = activity;
        this.distance = distance;
    }

    @Override
    public final void onResult(int result, Object extra) {
        Rd03lParamSettingsActivity activity = this.activity;
        float distance = this.distance;
        // Once the activity is destroyed or finishing, neither params nor the handler is touched.
        if (!activity.isDestroyedOrFinishing()) {
            if (result == 0) {
                activity.params.statusFrequency = distance;
                activity.handler.post(new DistanceRefreshTask(activity, distance, 0));
                return;
            }
            activity.handler.post(new SendFailToast(activity, 3));
        }
    }
}
