/*
 * Handles the BLE reply to an unmanned-duration write. On code 0 it stores the integer into
 * params.unmannedDuration and posts ResultTextUpdater in mode 0 with the prepared label text. On
 * any other code it posts SendFailToast with tag 1. It skips everything if the activity is
 * destroyed or finishing.
 */
package app.radar.ble3;

import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.BleConnection;

public final class IntSettingCallback implements BleConnection.ResultCallback {

    public final int value;
    public final String text;
    public final Rd03lParamSettingsActivity activity;

    public IntSettingCallback(int value, Rd03lParamSettingsActivity activity, String text) {
        this.activity = activity;
        this.value = value;
        this.text = text;
    }

    @Override
    public void onResult(int code, Object object) {
        Rd03lParamSettingsActivity activity = this.activity;
        int u = this.value;
        String sst = this.text;
        if (!activity.isDestroyedOrFinishing()) {
            if (code == 0) {
                // The value is stored only after the device confirms, so on failure params keeps
                // the old duration.
                activity.params.unmannedDuration = u;
                activity.handler.post(new ResultTextUpdater(0, activity, sst));
            } else {
                activity.handler.post(new SendFailToast(activity, 1));
            }
        }
    }
}
