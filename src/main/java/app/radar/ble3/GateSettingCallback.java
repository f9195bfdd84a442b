/*
 * Handles the BLE reply to a per-gate sensitivity and delay write from the settings screen. On
 * result code 0 it stores both values into the activity's shared RadarParams and posts a
 * GateUpdater to refresh that gate's row. On any other code it posts SendFailToast with tag 4.
 * Nothing runs once the activity is destroyed or finishing.
 */
package app.radar.ble3;

import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.BleConnection;

/**
 * 距离门设置命令回调
 */
public final class GateSettingCallback implements BleConnection.ResultCallback {

    public final int index;
    public final int sensitivity;
    public final int delay;

    public final Rd03lParamSettingsActivity activity;

    public GateSettingCallback(Rd03lParamSettingsActivity activity, int index, int sensitivity, int delay) {
        this.activity = activity;
        this.index = index;
        this.sensitivity = sensitivity;
        this.delay = delay;
    }

    @Override
    public void onResult(int code, Object object) {
        Rd03lParamSettingsActivity activity = this.activity;
        int index = this.index;
        int sensitivity = this.sensitivity;
        int delay = this.delay;
        if (!activity.isDestroyedOrFinishing()) {
            if (code == 0) {
                RadarParams params = activity.params;
                // The gate index is shifted down by 8 to reach the array slot: index 8 writes slot
                // 0 and index 23 writes slot 15. With the default 16-element arrays, any other
                // index throws.
                params.sensitivities[index - 8] = sensitivity;
                params.delays[index - 8] = delay;
                // The row refresh and toast go through the activity's handler instead of running
                // inside this callback.
                activity.handler.post(new GateUpdater(activity, index, 1));
            } else {
                activity.handler.post(new SendFailToast(activity, 4));
            }
        }
    }
}
