/*
 * Applies the result of setting the unmanned time on the settings screen. Unless the activity is
 * finishing or destroyed, status 0 stores the value in params.unmannedTime and posts a
 * CommandResultTask with tag 6 to the activity's handler. Any other status posts a
 * RangingToastTask in mode 2.
 */
package app.radar;

import app.radar.model.CommandResultTask;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import app.radar.ble.BleConnection;

public final class RangeSetCallback implements BleConnection.ResultCallback {

    public final Rd03eRangingParamSettingsActivity activity;

    public final int value;

    public RangeSetCallback(Rd03eRangingParamSettingsActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onResult(int status, Object result) {
        Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
        int newValue = this.value;
        if (rd03eRangingParamSettingsActivity.isDestroyedOrFinishing()) {
            return;
        }
        if (status == 0) {
            // The value is stored before the task is posted, so the task on the handler sees the
            // new value.
            rd03eRangingParamSettingsActivity.params.unmannedTime = newValue;
            rd03eRangingParamSettingsActivity.handler.post(new CommandResultTask(newValue, 6, rd03eRangingParamSettingsActivity));
        } else {
            rd03eRangingParamSettingsActivity.handler.post(new RangingToastTask(rd03eRangingParamSettingsActivity, 2));
        }
    }
}
