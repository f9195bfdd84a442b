/*
 * Handles the device's reply to a write of the offset value on the parameter settings screen.
 * While the activity is alive and result is 0, params.offset takes the written distance and a
 * ResultTextUpdater in mode 1 is posted with the entered text. Any other result posts a failure
 * toast task with code 5. After the activity is destroyed or finishing, nothing happens.
 */
package app.radar.ble3;

import app.radar.ble.BleConnection;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class DistanceTextCallback implements BleConnection.ResultCallback {
    public final Rd03lParamSettingsActivity activity;
    public final float distance;
    public final String text;

    public DistanceTextCallback(Rd03lParamSettingsActivity activity, float distance, String text) {
        this.activity = activity;
        this.distance = distance;
        this.text = text;
    }

    @Override
    public final void onResult(int result, Object extra) {
        Rd03lParamSettingsActivity activity = this.activity;
        float distance = this.distance;
        String text = this.text;
        if (!activity.isDestroyedOrFinishing()) {
            if (result == 0) {
                activity.params.offset = distance;
                activity.handler.post(new ResultTextUpdater(1, activity, text));
                return;
            }
            activity.handler.post(new SendFailToast(activity, 5));
        }
    }
}
