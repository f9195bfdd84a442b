/*
 * Handles the bytes that arrive after a command write. It first cancels the pending timeout task
 * on the write target's handler, then passes the reply to the write target's executor. When
 * RadarCommands.rd03GateCount is 8, it queues a follow-up task on that executor first. When a
 * result callback was given, it then queues an acknowledgement checker that reports to that
 * callback. The variant decides which follow-up task and which checker are used.
 */
package app.radar.settings;

import androidx.activity.PostedTask;
import androidx.activity.RadarCommands;

import app.radar.ble.AckCheckTask;
import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;
import app.radar.ble.ErrorCallbackRunnable;

public final class NotifyDataCallback implements BleConnection.BytesCallback {

    public final int variant;
    public final RadarBleClient client;
    public final Runnable timeoutTask;
    public final BleConnection.ResultCallback callback;

    public NotifyDataCallback(RadarBleClient client, ErrorCallbackRunnable timeoutTask, BleConnection.ResultCallback callback, int variant) {
        this.variant = variant;
        this.client = client;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] data) {
        switch (variant) {
            case 0: {
                RadarBleClient radarBleClient = this.client;
                Runnable timeoutTask = this.timeoutTask;
                BleConnection.ResultCallback callback = this.callback;
                // Cancelling first keeps the timeout from reporting a failure after this reply has
                // arrived; if the timeout already ran, removeCallbacks has nothing to remove.
                radarBleClient.writeTarget.handler.removeCallbacks(timeoutTask);
                if (RadarCommands.rd03GateCount == 8) {
                    radarBleClient.writeTarget.executor.execute(new PostedTask(9, radarBleClient));
                }
                if (callback != null) {
                    radarBleClient.writeTarget.executor.execute(new CmdAckRunnable(data, callback, 4));
                }
                return;
            }
            default: {
                RadarBleClient radarBleClient = this.client;
                Runnable timeoutTask = this.timeoutTask;
                BleConnection.ResultCallback callback = this.callback;
                radarBleClient.writeTarget.handler.removeCallbacks(timeoutTask);
                // For any variant other than 0, the follow-up is a ClearNotifyRunnable, which
                // drops the connection's data listener and writes the command again without
                // waiting.
                if (RadarCommands.rd03GateCount == 8) {
                    radarBleClient.writeTarget.executor.execute(new ClearNotifyRunnable(radarBleClient, 1));
                }
                if (callback != null) {
                    radarBleClient.writeTarget.executor.execute(new AckCheckTask(data, callback, 6));
                }
            }
        }
    }
}
