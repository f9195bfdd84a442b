/*
 * Records the result of a two-value parameter write on the ranging settings screen. The mode picks
 * the pair. Mode 0 covers the moving range minimum and maximum, mode 1 the moving and inching
 * sliding window lengths, and any other value the inching range minimum and maximum. On status 0
 * the pair is copied into the activity's params before a display task is posted to the activity's
 * handler, so the model already holds the new values when the screen refreshes. Any other status
 * posts a failure task, and nothing happens once the activity is finishing or destroyed.
 */
package app.radar;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import app.radar.ble.BleConnection;

public final class ParamResultCallback implements BleConnection.ResultCallback {

    /**
     * Also picks the tags of the posted tasks. Mode 0 uses tag 1 of ParamDisplayRunnable and
     * ParamFailureRunnable, and mode 1 uses tag 0 of each. Other modes use RangingValueUpdateTask
     * 1 and RangingToastTask 3.
     */
    public final int mode;

    public final Rd03eRangingParamSettingsActivity activity;

    public final int firstValue;

    public final int secondValue;

    public ParamResultCallback(Rd03eRangingParamSettingsActivity activity, int firstValue, int secondValue, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void onResult(int status, Object result) {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                int first = this.firstValue;
                int second = this.secondValue;
                // A break here leaves the switch, which ends the method just as a return would.
                if (rd03eRangingParamSettingsActivity.isDestroyedOrFinishing()) {
                    break;
                } else if (status == 0) {
                    // Example: a callback built as (activity, 1, 8, 0) that receives status 0 sets
                    // movingRangeMin to 1 and movingRangeMax to 8, then posts ParamDisplayRunnable
                    // with 1 and 8.
                    RadarParams radarConfig = rd03eRangingParamSettingsActivity.params;
                    radarConfig.movingRangeMin = first;
                    radarConfig.movingRangeMax = second;
                    rd03eRangingParamSettingsActivity.handler.post(new ParamDisplayRunnable(rd03eRangingParamSettingsActivity, first, second, 1));
                } else {
                    rd03eRangingParamSettingsActivity.handler.post(new ParamFailureRunnable(rd03eRangingParamSettingsActivity, 1));
                }
                break;
            case 1:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                int first2 = this.firstValue;
                int second2 = this.secondValue;
                if (rd03eRangingParamSettingsActivity2.isDestroyedOrFinishing()) {
                    break;
                } else if (status == 0) {
                    RadarParams radarConfig2 = rd03eRangingParamSettingsActivity2.params;
                    // The first value goes to the moving window and the second to the inching
                    // window.
                    radarConfig2.movingSlidingWindowLength = first2;
                    radarConfig2.inchingSlidingWindowLength = second2;
                    rd03eRangingParamSettingsActivity2.handler.post(new ParamDisplayRunnable(rd03eRangingParamSettingsActivity2, first2, second2, 0));
                } else {
                    rd03eRangingParamSettingsActivity2.handler.post(new ParamFailureRunnable(rd03eRangingParamSettingsActivity2, 0));
                }
                break;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity3 = this.activity;
                int first3 = this.firstValue;
                int second3 = this.secondValue;
                if (rd03eRangingParamSettingsActivity3.isDestroyedOrFinishing()) {
                    break;
                } else if (status == 0) {
                    RadarParams radarConfig3 = rd03eRangingParamSettingsActivity3.params;
                    // The default branch serves every mode other than 0 and 1.
                    radarConfig3.inchingRangeMin = first3;
                    radarConfig3.inchingRangeMax = second3;
                    rd03eRangingParamSettingsActivity3.handler.post(new RangingValueUpdateTask(rd03eRangingParamSettingsActivity3, first3, second3, 1));
                } else {
                    rd03eRangingParamSettingsActivity3.handler.post(new RangingToastTask(rd03eRangingParamSettingsActivity3, 3));
                }
                break;
        }
    }
}
