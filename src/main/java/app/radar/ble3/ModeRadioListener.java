/*
 * Whenever the mode radio group changes, sends the radar's general parameters again with only the
 * mode changed, provided params and a connection exist. A disconnected link shows a toast instead.
 */
package app.radar.ble3;

import android.widget.RadioGroup;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble2.ParamSettingCallback;

public final class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final Rd03lParamSettingsActivity activity;

    public ModeRadioListener(Rd03lParamSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Rd03lParamSettingsActivity activity = this.activity;
        if (activity.params != null && activity.connection != null) {
            if (activity.connection.isDisconnected()) {
                Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only rbNormal maps to 0x05. Any other id, including NO_ID from a cleared group, maps
            // to 0x0A.
            int mode = R.id.rbNormal == checkedId ? 0x05 : 0x0A;
            RadarParams p = activity.params;
            activity.bleManager.sendGeneralParams(p.maxDistance, p.offset, p.unmannedDuration,
                    p.statusFrequency, p.distanceFrequency, mode, new ParamSettingCallback(mode, 2, activity));
        }
    }
}
