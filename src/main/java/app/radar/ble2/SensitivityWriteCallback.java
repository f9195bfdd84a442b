/*
 * Completes the sensitivity write started by ParamConfirmClickListener. On status 0 it stores the
 * motion and static values at the channel index in the params arrays, then posts ParamUpdateTask
 * kind 0 to redraw that row with a success toast. On any other status it posts FollowUpTask with
 * 11. If the activity is destroyed or finishing, it does nothing.
 */
package app.radar.ble2;

import androidx.activity.FollowUpTask;

import com.quaverel.radarsdk.rd01.Rd01Params;
import android.os.Handler;

import app.radar.ble.BleConnection;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;

public final class SensitivityWriteCallback implements BleConnection.ResultCallback {
    public final Rd01ParamSettingsActivity activity;
    public final int index;
    public final byte motionSensitivity;
    public final byte staticSensitivity;

    public SensitivityWriteCallback(Rd01ParamSettingsActivity activity, int index, byte motionSensitivity, byte staticSensitivity) {
        this.activity = activity;
        this.index = index;
        this.motionSensitivity = motionSensitivity;
        this.staticSensitivity = staticSensitivity;
    }

    @Override
    public final void onResult(int status, Object data) {
        Rd01ParamSettingsActivity activity = this.activity;
        int index = this.index;
        byte motionSensitivity = this.motionSensitivity;
        byte staticSensitivity = this.staticSensitivity;
        if (activity.isDestroyedOrFinishing()) {
            return;
        }
        if (status == 0) {
            Rd01Params params = activity.params;
            // index is the channel from the dialog and must fit both arrays. Both stores happen on
            // the calling thread, before the UI task is posted.
            params.motionSensitivity[index] = motionSensitivity;
            params.staticSensitivity[index] = staticSensitivity;
            Handler handler = activity.handler;
            handler.post(new ParamUpdateTask(index, 0, activity));
            return;
        }
        activity.handler.post(new FollowUpTask(11, activity));
    }
}
