/*
 * Shows the send-success toast in the activity held by the owning RadarDataCallback. taskId is
 * stored, but run shows the same toast for any value.
 */
package app.radar.ble2;

import android.widget.Toast;

import com.quaverel.assistant.R;

public final class RadarSendSuccessTask implements Runnable {
    public final int taskId;
    public final RadarDataCallback owner;

    public RadarSendSuccessTask(RadarDataCallback radarDataCallback, int n) {
        this.taskId = n;
        this.owner = radarDataCallback;
    }

    @Override
    public final void run() {
        Toast.makeText(this.owner.activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
    }
}
