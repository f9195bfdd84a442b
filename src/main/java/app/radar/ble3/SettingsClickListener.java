/*
 * Handles two buttons on the data screen, chosen by action. Action 0 opens
 * Rd03lParamSettingsActivity with the current params, and any other value asks the radar for its
 * configuration through RadarBleManager, with the result routed through RequestCallback to
 * ActivityTask 7. Both paths do nothing without a connection and show a reconnect toast when the
 * link is down.
 */
package app.radar.ble3;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lDataActivity;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble.ActivityManager;
import app.radar.task.ActivityTask;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action;
    public final Rd03lDataActivity activity;

    public SettingsClickListener(Rd03lDataActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Rd03lDataActivity activity;
        switch (action) {
            case 0:
                activity = this.activity;
                // Without loaded params the settings screen is not opened, since it receives them
                // as the "params" extra.
                if (activity.connection != null && activity.params != null) {
                    if (activity.connection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else if (!activity.isDestroyedOrFinishing()) {
                        ActivityManager.register(activity);
                        Intent intent = new Intent(activity, Rd03lParamSettingsActivity.class);
                        intent.putExtra("params", activity.params);
                        activity.startActivity(intent);
                    }
                }
                break;
            default:
                activity = this.activity;
                // This path needs no params and does not check whether the activity is finishing.
                if (activity.connection != null) {
                    if (activity.connection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        RadarBleManager manager = activity.manager;
                        ActivityTask task = new ActivityTask(7, activity);
                        // With no GATT link, nothing is sent.
                        if (manager.link.gatt != null) {
                            manager.sendConfigRequest(new RequestCallback(manager, task, 1));
                        }
                    }
                }
        }
    }
}
