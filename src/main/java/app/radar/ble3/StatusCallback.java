/*
 * Forwards a successful status reply to the Rd03l settings screen. While the activity is alive and
 * result is 0, it posts a DispatchTask with code 16 that carries the reply's extra object. Failed
 * replies, and replies that arrive after the activity is destroyed or finishing, are dropped
 * without any message.
 */
package app.radar.ble3;

import app.radar.model.DispatchTask;
import app.radar.ble.BleConnection;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class StatusCallback implements BleConnection.ResultCallback {
    public final Rd03lParamSettingsActivity activity;

    public StatusCallback(Rd03lParamSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, Object extra) {
        Rd03lParamSettingsActivity activity = this.activity;
        if (!activity.isDestroyedOrFinishing() && 0 == result) {
            activity.handler.post(new DispatchTask(16, activity, extra));
        }
    }
}
