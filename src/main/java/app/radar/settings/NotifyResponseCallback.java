/*
 * Reply handler that RadarBleClient sets as the connection's data listener. enableNotify uses
 * variant 2 with no callback, and enableNotifyWithCallback uses variant 0 with the caller's
 * callback. Every variant first removes its timeout task from the write target's handler, so the
 * timeout cannot fire after a reply has come. The remaining work runs on the write target's
 * executor, mostly as an acknowledgement checker that reports to the result callback.
 */
package app.radar.settings;

import androidx.activity.RadarCommands;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import app.radar.ble.AckCheckTask;
import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;
import app.radar.ble.TimeoutTask;

public final class NotifyResponseCallback implements BleConnection.BytesCallback {

    public final int variant;
    public final RadarBleClient client;
    public final Runnable timeoutTask;
    public final BleConnection.ResultCallback callback;

    public NotifyResponseCallback(RadarBleClient client, TimeoutTask timeoutTask, BleConnection.ResultCallback callback, int variant) {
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
                radarBleClient.writeTarget.handler.removeCallbacks(timeoutTask);
                if (callback != null) {
                    radarBleClient.writeTarget.executor.execute(new AckCheckTask(data, callback, 4));
                }
                return;
            }
            case 1: {
                RadarBleClient radarBleClient = this.client;
                Runnable timeoutTask = this.timeoutTask;
                BleConnection.ResultCallback callback = this.callback;
                radarBleClient.writeTarget.handler.removeCallbacks(timeoutTask);
                // With eight gates, the ClearNotifyRunnable is submitted before the checker for
                // the same reply.
                if (RadarCommands.rd03GateCount == 8) {
                    radarBleClient.writeTarget.executor.execute(new ClearNotifyRunnable(radarBleClient, 0));
                }
                if (callback != null) {
                    radarBleClient.writeTarget.executor.execute(new AckCheckTask(data, callback, 5));
                }
                return;
            }
            case 2: {
                RadarBleClient radarBleClient = this.client;
                Runnable timeoutTask = this.timeoutTask;
                BleConnection.ResultCallback callback = this.callback;
                radarBleClient.writeTarget.handler.removeCallbacks(timeoutTask);
                // With no callback, as when enableNotify installs this with variant 2, the reply
                // is only passed to Rd03CmdUtils.isDisableEditCmdAckSuccess on this thread, and
                // nothing is reported.
                if (callback == null) {
                    Rd03CmdUtils.isDisableEditCmdAckSuccess(data);
                } else {
                    radarBleClient.writeTarget.executor.execute(new CmdAckRunnable(data, callback, 5));
                }
                return;
            }
            // Any other variant only cancels the timeout and passes the reply to a checker built
            // with selector 7.
            default: {
                RadarBleClient radarBleClient = this.client;
                Runnable timeoutTask = this.timeoutTask;
                BleConnection.ResultCallback callback = this.callback;
                radarBleClient.writeTarget.handler.removeCallbacks(timeoutTask);
                if (callback != null) {
                    radarBleClient.writeTarget.executor.execute(new AckCheckTask(data, callback, 7));
                }
            }
        }
    }
}
