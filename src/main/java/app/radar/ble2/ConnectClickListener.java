/*
 * Click handler on the data screen that starts a two-step device exchange through the session. It
 * first sends the session's read request, whose reply is checked as an edit-enable ack. Mode 0
 * then opens the parameter settings screen through RadarDataCallback mode 2. Any other mode chains
 * the request into ParamWriteCallback, which sends a follow-up command whose result reaches
 * RadarDataCallback mode 3. A disconnected link only gets a reconnect toast.
 */
package app.radar.ble2;

import android.view.View;
import android.widget.Toast;

import app.radar.ble.BleConnection;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01DataActivity;

public final class ConnectClickListener implements View.OnClickListener {
    public final int mode;
    public final Rd01DataActivity activity;

    public ConnectClickListener(Rd01DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            {
                BleConnection connection = activity.bleConnection;
                // Mode 0 also needs parameters already loaded, because the settings screen is
                // started with activity.radarParams as an extra.
                if (connection != null && activity.radarParams != null) {
                    if (connection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.radarSession.requestRead(new RadarDataCallback(activity, 2));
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
                        RadarDataCallback callback = new RadarDataCallback(activity, 3);
                        if (session.gattHandle.gatt != null) {
                            // Worked case: if the first reply times out, CommandTimeoutTask
                            // reports 10001 to ParamWriteCallback. ParamWriteCallback turns any
                            // non-zero code into 10000 for RadarDataCallback, so the user sees
                            // failure toast 2.
                            session.requestRead(new ParamWriteCallback(session, callback, 0));
                        }
                    }
                }
                return;
            }
        }
    }
}
