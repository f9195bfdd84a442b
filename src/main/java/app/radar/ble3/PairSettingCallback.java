/*
 * Handles the reply to one command that carries both the distance and the status frequency. On
 * success it writes both floats into the shared RadarParams, then posts RangingStepCallback with
 * the same pair so the screen can reflect them. On failure it posts SendFailToast with tag 6. A
 * destroyed or finishing activity gets no update.
 */
package app.radar.ble3;

import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.BleConnection;

/**
 * 频率和无人阈值合并参数设置的命令回调
 */
public final class PairSettingCallback implements BleConnection.ResultCallback {

    public final float distanceFrequency;
    public final float statusFrequency;
    public final Rd03lParamSettingsActivity activity;

    public PairSettingCallback(Rd03lParamSettingsActivity activity, float distanceFrequency, float statusFrequency) {
        this.activity = activity;
        this.distanceFrequency = distanceFrequency;
        this.statusFrequency = statusFrequency;
    }

    @Override
    public void onResult(int code, Object object) {
        Rd03lParamSettingsActivity activity = this.activity;
        float distanceFrequency = this.distanceFrequency;
        float statusFrequency = this.statusFrequency;
        if (!activity.isDestroyedOrFinishing()) {
            if (code == 0) {
                RadarParams params = activity.params;
                // Both fields change in the same step, matching the single combined command, so a
                // failed reply leaves both at their old values.
                params.distanceFrequency = distanceFrequency;
                params.statusFrequency = statusFrequency;
                activity.handler.post(new RangingStepCallback(activity, distanceFrequency, statusFrequency));
            } else {
                activity.handler.post(new SendFailToast(activity, 6));
            }
        }
    }
}
