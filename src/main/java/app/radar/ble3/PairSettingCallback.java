package app.radar.ble3;

import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.BleConnection;

/**
 * 频率和无人阈值合并参数设置的命令回调
 */
public final class PairSettingCallback implements BleConnection.ResultCallback {

    public final float maxDistance;
    public final float reportFrequency;
    public final Rd03lParamSettingsActivity activity;

    public PairSettingCallback(Rd03lParamSettingsActivity activity, float maxDistance, float reportFrequency) {
        this.activity = activity;
        this.maxDistance = maxDistance;
        this.reportFrequency = reportFrequency;
    }

    /**
     * Reply to a combined write of two values. On code 0 both params fields change together and
     * the refresh gets the same two values. On failure neither field changes and mode 6 is posted.
     */
    @Override
    public void onResult(int code, Object object) {
        Rd03lParamSettingsActivity activity = this.activity;
        float maxDistance = this.maxDistance;
        float reportFrequency = this.reportFrequency;
        if (!activity.isDestroyedOrFinishing()) {
            if (code == 0) {
                RadarParams params = activity.params;
                params.reportFrequency = maxDistance;
                params.unmannedThreshold = reportFrequency;
                activity.handler.post(new RangingStepCallback(activity, maxDistance, reportFrequency));
            } else {
                activity.handler.post(new SendFailToast(activity, 6));
            }
        }
    }
}
