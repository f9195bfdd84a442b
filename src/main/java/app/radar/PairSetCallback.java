/*
 * Applies the outcome of a write of the moving and inching clutter suppression coefficients to the
 * settings screen. Unless the activity is finishing or destroyed, status 0 stores both values in
 * the activity's params and posts a RangingValueUpdateTask in mode 0 to its handler. Any other
 * status posts a RangingToastTask in mode 1 instead.
 */
package app.radar;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import app.radar.ble.BleConnection;

public final class PairSetCallback implements BleConnection.ResultCallback {

    public final Rd03eRangingParamSettingsActivity activity;

    public final int firstValue;

    public final int secondValue;

    public PairSetCallback(Rd03eRangingParamSettingsActivity activity, int firstValue, int secondValue) {
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onResult(int status, Object result) {
        Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
        int first = this.firstValue;
        int second = this.secondValue;
        // This check comes first, so a reply that arrives after the screen has closed touches
        // neither params nor the handler.
        if (rd03eRangingParamSettingsActivity.isDestroyedOrFinishing()) {
            return;
        }
        if (status == 0) {
            RadarParams radarConfig = rd03eRangingParamSettingsActivity.params;
            // Params are updated before the task is posted, so the task already sees the new pair
            // when it runs on the handler.
            radarConfig.movingClutterSuppressionCoefficient = first;
            radarConfig.inchingClutterSuppressionCoefficient = second;
            rd03eRangingParamSettingsActivity.handler.post(new RangingValueUpdateTask(rd03eRangingParamSettingsActivity, first, second, 0));
        } else {
            rd03eRangingParamSettingsActivity.handler.post(new RangingToastTask(rd03eRangingParamSettingsActivity, 1));
        }
    }
}
