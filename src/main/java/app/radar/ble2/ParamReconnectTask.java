/*
 * Runnable posted to the Rd01 settings activity's handler to show a toast on the UI thread. taskId
 * 0 shows the reconnect message only while the activity is alive. Every other id shows the
 * send-failure message, including the 1 that ParamSettingCallback posts after a failed write.
 */
package app.radar.ble2;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;

public final class ParamReconnectTask implements Runnable {
    public final int taskId;
    public final Rd01ParamSettingsActivity activity;

    public ParamReconnectTask(Rd01ParamSettingsActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            default: {
                Rd01ParamSettingsActivity rd01ParamSettingsActivity = this.activity;
                Toast.makeText(rd01ParamSettingsActivity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            case 0: {
                BaseActivity baseActivity = this.activity;
                if (!baseActivity.isDestroyedOrFinishing()) {
                    Toast.makeText(baseActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
