/*
 * Click handler on the data screen for parameter commands. It first sends the session's read
 * request, checked as an edit-enable ack, and on success chains a follow-up through
 * RadarCommandCallback. Mode 0 runs sendCommand to load parameters into RadarParamCallback mode 1.
 * Any other mode writes a two-byte command whose ack reaches RadarParamCallback mode 2. A
 * disconnected link only gets a reconnect toast, and a missing connection or GATT does nothing.
 */
package app.radar.ble2;

import android.view.View;
import android.widget.Toast;

import app.radar.ble.BleConnection;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01DataActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final Rd01DataActivity activity;

    public SettingsClickListener(Rd01DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            {
                BleConnection connection = activity.bleConnection;
                if (connection != null) {
                    if (connection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        RadarBleSession session = activity.radarSession;
                        RadarParamCallback callback = new RadarParamCallback(activity, 1);
                        if (session.gattHandle.gatt != null) {
                            // Worked case: if the first reply times out, CommandTimeoutTask
                            // reports 10001, RadarCommandCallback turns it into 10000, and
                            // RadarParamCallback mode 1 posts failure toast 0.
                            session.requestRead(new RadarCommandCallback(session, callback, 0));
                        }
                    }
                }
                return;
            }
            default:
            {
                BleConnection connection = activity.bleConnection;
                if (connection != null) {
                    if (connection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        RadarBleSession session = activity.radarSession;
                        RadarParamCallback callback = new RadarParamCallback(activity, 2);
                        if (session.gattHandle.gatt != null) {
                            // Unlike ConnectClickListener mode 0, neither mode here requires
                            // parameters to be loaded first.
                            session.requestRead(new RadarCommandCallback(session, callback, 2));
                        }
                    }
                }
                return;
            }
        }
    }
}
