/*
 * Receives the result code of one parameter write. Unless the owning screen is being destroyed or
 * finishing, it records the written value in that screen's params and posts a UI task to its
 * handler. kind 0 treats target as the Rd01 activity and sets unmannedDuration, kind 1 uses the
 * Rd03 activity and targetDisappearanceDelay, and any other kind uses the Rd03l activity and mode.
 * A non-zero code changes nothing in params and posts only a failure task.
 */
package app.radar.ble2;

import android.os.Handler;

import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.BleConnection;
import app.radar.ble3.SendFailToast;
import app.radar.ble3.ToastNotifier;
import app.radar.model.CommandResultTask;
import app.radar.settings.ToastRunnable;

/**
 * Result callback for the unmanned-duration write on the Rd01 and Rd03 settings screens and the
 * response-speed write on the Rd03l one.
 * The constructor takes value, kind, target in that order.
 */
public final class ParamSettingCallback implements BleConnection.ResultCallback {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * target must be the activity class that matches kind, or the cast in onResult throws
     * ClassCastException.
     */
    public ParamSettingCallback(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onResult(int code, Object object) {
        switch (this.kind) {
            case 0: {
                Rd01ParamSettingsActivity rd01Activity = (Rd01ParamSettingsActivity) this.target;
                int value = this.value;
                if (rd01Activity.isDestroyedOrFinishing()) {
                    return;
                }
                // Code 0 means success. params is updated here on the calling thread, and the
                // screen refresh is left to the posted task.
                if (code == 0) {
                    rd01Activity.params.unmannedDuration = value;
                    Handler handler = rd01Activity.handler;
                    handler.post(new CommandResultTask(value, 4, rd01Activity));
                    return;
                }
                rd01Activity.handler.post(new ParamReconnectTask(rd01Activity, 1));
                return;
            }
            case 1: {
                Rd03ParamSettingsActivity rd03Activity = (Rd03ParamSettingsActivity) this.target;
                int value = this.value;
                if (rd03Activity.isDestroyedOrFinishing()) {
                    return;
                }
                if (code == 0) {
                    rd03Activity.params.targetDisappearanceDelay = value;
                    Handler handler = rd03Activity.handler;
                    handler.post(new ParamUpdateTask(value, 1, rd03Activity));
                    return;
                }
                rd03Activity.handler.post(new ToastRunnable(rd03Activity, 1));
                return;
            }
        }
        // Reached for every kind other than 0 and 1, so an unknown kind is handled as Rd03l.
        Rd03lParamSettingsActivity rd03lActivity = (Rd03lParamSettingsActivity) this.target;
        int value = this.value;
        if (rd03lActivity.isDestroyedOrFinishing()) {
            return;
        }
        Handler handler;
        Runnable runnable;
        if (code == 0) {
            rd03lActivity.params.mode = value;
            handler = rd03lActivity.handler;
            runnable = new ToastNotifier(rd03lActivity, 0);
        } else {
            handler = rd03lActivity.handler;
            runnable = new SendFailToast(rd03lActivity, 0);
        }
        handler.post(runnable);
    }
}
