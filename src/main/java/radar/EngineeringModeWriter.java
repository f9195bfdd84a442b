/*
 * Continues a command sequence once the open-engineering-mode step reports back. On success it
 * writes the next command frame, arms a timeout and installs the listener for its reply; on
 * failure it passes 10000 to the wrapped callback. Kind 0 sends {0xb0, 0} with timeout task 10 and
 * listener kind 3. Every other kind sends {0x90, 0} with timeout task 9 and listener kind 1, whose
 * reply AckParser checks before closing engineering mode.
 */
package radar;

import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

public final class EngineeringModeWriter implements BleConnection.ResultCallback {

    public final int kind;
    public final CommandSender sender;
    public final BleConnection.ResultCallback callback;

    /**
     * The status callback is kept as a plain result callback and receives the final outcome or the
     * failure code.
     */
    public EngineeringModeWriter(final CommandSender sender, final StatusCallback callback, final int kind) {
        this.kind = kind;
        this.sender = sender;
        this.callback = callback;
    }

    @Override
    public void onResult(final int error, final Object obj) {
        switch (kind) {
            case 0:
                if (0 == error) {
                    final BleConnection.BleWriteTarget charac = sender.writeTarget;
                    // With no GATT held, nothing is written and the callback is not called.
                    if (null != charac.gatt) {
                        final ErrorCallbackRunnable timeoutRunnable = new ErrorCallbackRunnable(10, callback);
                        byte[] ack = Rd03CmdUtils.buildSendCmd(new byte[]{(byte) 0xb0, (byte) 0});
                        charac.characteristic.setValue(ack);
                        charac.gatt.writeCharacteristic(charac.characteristic);
                        charac.handler.postDelayed(timeoutRunnable, CommandSender.PACKET_SOFT_TIMEOUT);
                        sender.client.dataListener = new ResponseHandler(sender, timeoutRunnable, callback, 3);
                    }
                } else {
                    // The callback may be null, and it always receives 10000 here rather than the
                    // error code from the open step.
                    if (null != callback) {
                        callback.onResult(10000, null);
                    }
                }
                break;
            default:
                if (0 == error) {
                    final BleConnection.BleWriteTarget charac = sender.writeTarget;
                    if (null != charac.gatt) {
                        final ErrorCallbackRunnable timeoutRunnable = new ErrorCallbackRunnable(9, callback);
                        byte[] ack = Rd03CmdUtils.buildSendCmd(new byte[]{(byte) 0x90, (byte) 0});
                        charac.characteristic.setValue(ack);
                        charac.gatt.writeCharacteristic(charac.characteristic);
                        charac.handler.postDelayed(timeoutRunnable, CommandSender.PACKET_SOFT_TIMEOUT);
                        sender.client.dataListener = new ResponseHandler(sender, timeoutRunnable, callback, 1);
                    }
                } else {
                    if (null != callback) {
                        callback.onResult(10000, null);
                    }
                }
                break;
        }
    }
}
