/*
 * Continues a BLE command chain once an earlier step reports its status. Status 0 issues the next
 * command, and any other status ends the chain by calling the caller's callback with status 10000
 * and a null result. Mode 0 hands the next step to the sender's sendWithTimeout. Any other mode
 * writes a fixed command itself, posts a 3000 ms TimeoutTask on the channel handler, and installs
 * a NotifyCallback in mode 4 as the connection's data listener, so that the reply removes that
 * same timeout.
 */
package app.radar;

import app.radar.ble.BleConnection;
import app.radar.ble.TimeoutTask;

import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

public final class ConnectCallback implements BleConnection.ResultCallback {

    /**
     * Chooses the branch in onResult: 0 chains through sendWithTimeout, and any other value writes
     * the command inline.
     */
    public final int mode;

    public final BleCommandSender commandSender;

    public final BleConnection.ResultCallback callback;

    public ConnectCallback(BleCommandSender commandSender, BleConnection.ResultCallback callback, int mode) {
        this.mode = mode;
        this.commandSender = commandSender;
        this.callback = callback;
    }

    @Override
    public final void onResult(int status, Object result) {
        switch (this.mode) {
            case 0:
                BleCommandSender sender = this.commandSender;
                BleConnection.ResultCallback resultCallback = this.callback;
                // Only status 0 goes on. A null callback makes a failure silent, because nothing
                // else is reported.
                if (status == 0) {
                    sender.sendWithTimeout(resultCallback);
                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(10000, null);
                    }
                }
                break;
            default:
                BleCommandSender sender2 = this.commandSender;
                BleConnection.ResultCallback resultCallback2 = this.callback;
                if (status == 0) {
                    BleConnection.BleWriteTarget bleWriteTarget = sender2.channel;
                    // Without a GATT object nothing is written, no timeout is posted and the data
                    // listener stays as it was, so resultCallback2 is not called from here.
                    if (bleWriteTarget.gatt != null) {
                        TimeoutTask timeoutTask = new TimeoutTask(10, resultCallback2);
                        byte[] command = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{-80, 0});
                        bleWriteTarget.characteristic.setValue(command);
                        bleWriteTarget.gatt.writeCharacteristic(bleWriteTarget.characteristic);
                        BleConnection.BleWriteTarget bleWriteTarget2 = sender2.channel;
                        // The NotifyCallback below is given this same TimeoutTask instance, and it
                        // removes the task from the handler when reply bytes arrive.
                        bleWriteTarget2.handler.postDelayed(timeoutTask, 3000L);
                        sender2.connection.dataListener = new NotifyCallback(sender2, timeoutTask, resultCallback2, 4);
                    }
                } else {
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(10000, null);
                    }
                }
                break;
        }
    }
}
