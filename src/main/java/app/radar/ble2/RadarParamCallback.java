/*
 * Receives parameter-command results for the data screen and posts the matching UI step on the
 * activity's handler. Every mode skips the result once the activity is destroyed or finishing.
 * Mode 0 silently refreshes the view when parameters arrive. Mode 1 refreshes with a success toast
 * or posts failure toast 0. Other modes only report the outcome of a command.
 */
package app.radar.ble2;

import com.quaverel.radarsdk.rd01.Rd01Params;
import app.radar.ble.BleConnection;
import com.quaverel.radar.rd01.Rd01DataActivity;

public final class RadarParamCallback implements BleConnection.ResultCallback {
    public final int mode;
    public final Rd01DataActivity activity;

    public RadarParamCallback(Rd01DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object obj) {
        switch (mode) {
            case 0:
                // A failed or non-parameter result in mode 0 shows nothing at all.
                if (!activity.isDestroyedOrFinishing() && code == 0 && obj instanceof Rd01Params) {
                    activity.radarParams = (Rd01Params) obj;
                    activity.handler.post(new RadarUiTask(activity, 3));
                }
                return;
            case 1:
                if (activity.isDestroyedOrFinishing()) return;
                if (code == 0 && obj instanceof Rd01Params) {
                    activity.radarParams = (Rd01Params) obj;
                    activity.handler.post(new RadarUiTask(activity, 0));
                } else {
                    activity.handler.post(new RadarToastTask(activity, 0));
                }
                return;
            default:
                if (activity.isDestroyedOrFinishing()) return;
                if (code == 0) {
                    // On success a RadarToastTask is posted. Failure goes to RadarUiTask mode 5,
                    // which falls through to the generic send-failure toast.
                    activity.handler.post(new RadarToastTask(activity, 3));
                } else {
                    activity.handler.post(new RadarUiTask(activity, 5));
                }
                return;
        }
    }
}
