/*
 * Wraps the active BLE connection's write target and sends radar commands over it. Each send
 * method follows one pattern. It builds the frame with Rd01CmdUtils, posts a 3000 ms timeout on
 * the target's handler, installs a ResponseHandler as the connection's dataListener, and then
 * writes the characteristic. Because dataListener holds a single listener, only the latest command
 * is awaited, and a new send replaces the listener of an earlier one. The methods differ in the
 * timeout task and the ResponseHandler mode, which decide how the reply is read and who hears of
 * it.
 */
package app.radar.ble2;

import android.annotation.SuppressLint;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import com.quaverel.radarsdk.rd01.Rd01CmdUtils;

@SuppressLint("MissingPermission")
public final class RadarBleSession {
    public static RadarBleSession instance;
    public final BleConnection          bleManager;
    public final BleConnection.BleWriteTarget gattHandle;

    public RadarBleSession() {
        // The connection is captured once, at construction. A session built while activeInstance
        // is null has a null gattHandle, and every method below dereferences it.
        this.bleManager = BleConnection.activeInstance;
        this.gattHandle = bleManager != null ? bleManager.writeTarget : null;
    }

    public final void stopCommand() {
        // With no GATT the call does nothing: no timeout is posted and the current listener is
        // left in place.
        if (gattHandle.gatt == null) {
            return;
        }
        // Here and below, the timeout and the waiting listener come before the write: the reply
        // can beat the lines after it.
        final Runnable timeoutTask = new ErrorCallbackRunnable(3, null);
        byte[] bytes = Rd01CmdUtils.buildSendCmd(new byte[]{});
        gattHandle.handler.postDelayed(timeoutTask, 3000L);
        bleManager.dataListener = new ResponseHandler(this, timeoutTask, null, 3);
        gattHandle.characteristic.setValue(bytes);
        gattHandle.gatt.writeCharacteristic(gattHandle.characteristic);
    }

    /**
     * The reply goes to ResponseHandler mode 2, which checks it as an edit-enable ack. On timeout,
     * CommandTimeoutTask mode 1 sends stopCommand and reports 10001.
     */
    public final void requestRead(BleConnection.ResultCallback callback) {
        if (gattHandle.gatt == null) {
            return;
        }
        byte[] bytes = Rd01CmdUtils.buildSendCmd(new byte[]{});
        final CommandTimeoutTask timeoutTask = new CommandTimeoutTask(this, callback, 1);
        gattHandle.handler.postDelayed(timeoutTask, 3000L);
        bleManager.dataListener = new ResponseHandler(this, timeoutTask, callback, 2);
        gattHandle.characteristic.setValue(bytes);
        gattHandle.gatt.writeCharacteristic(gattHandle.characteristic);
    }

    /**
     * 读取雷达数据
     *
     * @param callback
     */
    public final void sendCommand(BleConnection.ResultCallback callback) {
        if (gattHandle.gatt == null) {
            return;
        }
        // The reply goes through ResponseHandler mode 0 to a parse that expects command 353 and
        // yields parameters from Rd01CmdUtils.paramsRevert. The session then sends stopCommand
        // whether or not the parse succeeds.
        final CommandTimeoutTask timeoutTask = new CommandTimeoutTask(this, callback, 0);
        byte[] bytes = Rd01CmdUtils.buildSendCmd(new byte[]{});
        gattHandle.handler.postDelayed(timeoutTask, 3000L);
        bleManager.dataListener = new ResponseHandler(this, timeoutTask, callback, 0);
        gattHandle.characteristic.setValue(bytes);
        gattHandle.gatt.writeCharacteristic(gattHandle.characteristic);
    }

    public final void sendFrame(byte type, int size, BleConnection.ResultCallback callback) {
        if (gattHandle.gatt == null) {
            return;
        }
        ErrorCallbackRunnable error = new ErrorCallbackRunnable(2, callback);
        byte[] bytes = Rd01CmdUtils.buildSendCmd(new byte[]{});
        gattHandle.handler.postDelayed(error, 3000L);
        // The reply reaches CmdAckRunnable through ResponseHandler mode 1, and only when a
        // callback was given.
        bleManager.dataListener = new ResponseHandler(this, error, callback, 1);
        gattHandle.characteristic.setValue(bytes);
        gattHandle.gatt.writeCharacteristic(gattHandle.characteristic);
    }
}
