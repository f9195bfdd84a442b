package radarui;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;

/** The module's link dropped while the parameter screen is shown: tell the user to reconnect. */
public final class ParamDisconnectAction implements Runnable {

    public final Rd03lV2ParamSettingsActivity activity;
    public final int kind;

    public ParamDisconnectAction(Rd03lV2ParamSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isDestroyedOrFinishing()) {
            return;
        }
        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
    }
}
