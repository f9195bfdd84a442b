/*
 * Runs the data screen's buttons by action index once the link is checked. If the manager or
 * command object is missing, a tap does nothing. If the link has dropped, the tap shows the
 * reconnect toast instead.
 */
package radarui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2DataActivity;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;

import app.radar.ble.ActivityManager;

/**
 * Buttons of the data screen. Action 0 opens the parameter settings with the current params under
 * "params"; 1 reboots the module; 2 reads the parameters again.
 */
public final class ClickAction implements View.OnClickListener {

    public final Rd03lV2DataActivity activity;
    public final int action;

    public ClickAction(Rd03lV2DataActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        Rd03lV2DataActivity activity = this.activity;
        if (activity.bleManager == null || activity.cmd == null) {
            return;
        }
        if (activity.bleManager.isDisconnected()) {
            Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (action) {
            case 0:
                // The settings screen needs params, so nothing opens until they have been read. An
                // activity that is finishing also opens nothing.
                if (activity.params == null || activity.isDestroyedOrFinishing()) {
                    return;
                }
                ActivityManager.register(activity);
                Intent intent = new Intent(activity, Rd03lV2ParamSettingsActivity.class);
                // The whole params object travels in the intent, so it has to be Parcelable or
                // Serializable.
                intent.putExtra("params", activity.params);
                activity.startActivity(intent);
                break;
            case 1:
                activity.cmd.enableEditRebootModule(new ReportListener(activity, 3));
                break;
            // Every action other than 0 and 1 reads the parameters again.
            default:
                activity.cmd.enableEditReadParamsDisableEdit(new ReportListener(activity, 2));
                break;
        }
    }
}
