/*
 * Applies the result of a parameter write on the parameter settings screen. While the activity is
 * alive and err is 0, it stores value in params.calibration and posts RadarTaskRunnable 10 with
 * the label. Any other err posts RangingToastTask 5 instead. Nothing happens once the activity is
 * destroyed or finishing, so params is left unchanged in that case.
 */
package app.radar;

import app.click.RadarTaskRunnable;
import app.radar.ble.BleConnection;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class SetParamCallback implements BleConnection.ResultCallback {

    public final Rd03eRangingParamSettingsActivity activity;
    public final int value;
    public final String label;

    public SetParamCallback(Rd03eRangingParamSettingsActivity activity, int value, String label) {
        this.activity = activity;
        this.value = value;
        this.label = label;
    }

    @Override
    public void onResult(int err, Object data) {
        Rd03eRangingParamSettingsActivity activity = this.activity;
        int value = this.value;
        String label = this.label;
        if (!activity.isDestroyedOrFinishing()) {
            if (err == 0) {
                activity.params.calibration = value;
                activity.handler.post(new RadarTaskRunnable(10, activity, label));
            } else {
                activity.handler.post(new RangingToastTask(activity, 5));
            }
        }
    }
}
