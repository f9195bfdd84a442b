package radarui;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2DataActivity;

/** The module's link dropped while the data screen is shown: tell the user to reconnect. */
public final class DisconnectAction implements Runnable {

    public final Rd03lV2DataActivity activity;
    public final int kind;

    public DisconnectAction(Rd03lV2DataActivity activity, int kind) {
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
