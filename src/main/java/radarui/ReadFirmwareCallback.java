/*
 * Receives the result of a firmware-version read. When the read succeeded and returned a String,
 * it hands the text to the screen's UI handler, which writes it into the version view if the
 * binding still exists.
 */
package radarui;

import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;
import com.quaverel.radarsdk.RadarBLEManager;

/** Shows the module's firmware version ("major.minor.patch") on the parameter screen. */
public final class ReadFirmwareCallback implements RadarBLEManager.LeResponse {

    public final Rd03lV2ParamSettingsActivity activity;

    public ReadFirmwareCallback(Rd03lV2ParamSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLeResponse(int code, Object data) {
        Rd03lV2ParamSettingsActivity activity = this.activity;
        if (code != RadarBLEManager.LE_SUCCESS || !(data instanceof String) || activity.isDestroyedOrFinishing()) {
            return;
        }
        String version = (String) data;
        // The view is only set through uiHandler. The binding is checked when the posted task
        // runs, not when it is queued, so a screen torn down in between is skipped.
        activity.uiHandler.post(() -> {
            if (activity.binding != null) {
                activity.binding.versionValue.setText(version);
            }
        });
    }
}
