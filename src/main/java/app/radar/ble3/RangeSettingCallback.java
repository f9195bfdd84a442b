/*
 * Acts only while the activity is alive. A zero result code commits the value into the shared
 * RadarParams and posts DistanceRefreshTask. Any other code posts SendFailToast. The mode picks
 * the field and also the tags handed to those follow-up tasks.
 */
package app.radar.ble3;

import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.BleConnection;

/**
 * Handles the reply to a single float write. Mode 0 stores into maxDistance; any other mode stores
 * into statusFrequency.
 */
public final class RangeSettingCallback implements BleConnection.ResultCallback {

    public final float value;

    /**
     * 0：最大探测距离；其他：无人阈值
     */
    public final int mode;

    public final Rd03lParamSettingsActivity activity;

    public RangeSettingCallback(Rd03lParamSettingsActivity activity, float value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onResult(int code, Object object) {
        switch (mode) {
            case 0:{
                Rd03lParamSettingsActivity activity = this.activity;
                float value = this.value;
                if (!activity.isDestroyedOrFinishing()) {
                    if (code == 0) {
                        activity.params.maxDistance = value;
                        // DistanceRefreshTask gets tag 1 here and tag 2 in the other branch, so
                        // the refresh can tell the two settings apart.
                        activity.handler.post(new DistanceRefreshTask(activity, value, 1));
                    } else {
                        // The failure tags are 7 for max distance and 8 for the other branch.
                        // SendFailToast shows the same message for both.
                        activity.handler.post(new SendFailToast(activity, 7));
                    }
                }
                break;
            }
            default:{
                Rd03lParamSettingsActivity activity = this.activity;
                float value = this.value;
                if (!activity.isDestroyedOrFinishing()) {
                    if (code == 0) {
                        activity.params.statusFrequency = value;
                        activity.handler.post(new DistanceRefreshTask(activity, value, 2));
                    } else {
                        activity.handler.post(new SendFailToast(activity, 8));
                    }
                }
                break;
            }
        }
    }
}
