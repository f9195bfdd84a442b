/*
 * Receives the first request's result and, on code 0, issues a follow-up command; any non-zero
 * code reaches the wrapped callback as 10000. Mode 0 delegates to sendCommand, whose reply is
 * parsed as parameters. Mode 1 writes an empty payload, with CommandTimeoutTask mode 3 as its
 * timeout, and routes the reply through ResponseHandler mode 7 to OtaSendRunnable. Other modes
 * write a two-byte payload and route the reply through ResponseHandler mode 6 to CmdAckRunnable.
 */
package app.radar.ble2;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import com.quaverel.radarsdk.rd01.Rd01CmdUtils;

public final class RadarCommandCallback implements BleConnection.ResultCallback {
    public final int mode;
    public final RadarBleSession       session;
    public final BleConnection.ResultCallback callback;

    public RadarCommandCallback(RadarBleSession session, BleConnection.ResultCallback callback, int mode) {
        this.mode = mode;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onResult(int code, Object value) {
        switch (mode) {
            case 0:
                if (code == 0) {
                    // sendCommand checks the GATT itself and returns without writing when it is
                    // null, so this mode needs no inline check.
                    session.sendCommand(callback);
                } else if (callback != null) {
                    callback.onResult(10000, null);
                }
                return;
            case 1:
                if (code == 0) {
                    // If the GATT is gone by now, nothing is written and the wrapped callback is
                    // never called, so no result arrives for this step.
                    if (session.gattHandle.gatt != null) {
                        final CommandTimeoutTask timeoutTask = new CommandTimeoutTask(session, callback, 3);
                        final byte[] bytes = Rd01CmdUtils.buildSendCmd(new byte[]{});
                        session.gattHandle.characteristic.setValue(bytes);
                        session.gattHandle.gatt.writeCharacteristic(session.gattHandle.characteristic);
                        session.gattHandle.handler.postDelayed(timeoutTask, 3000L);
                        // In this mode, a null callback sends the reply to FollowUpTask instead of
                        // OtaSendRunnable.
                        session.bleManager.dataListener = new ResponseHandler(session, timeoutTask, callback, 7);
                    }
                } else if (callback != null) {
                    callback.onResult(10000, null);
                }
                return;
            default:
                if (code == 0) {
                    if (session.gattHandle.gatt != null) {
                        final Runnable timeoutTask = new ErrorCallbackRunnable(5, callback);
                        final byte[] bytes = Rd01CmdUtils.buildSendCmd(new byte[]{(byte) 0xb0, 0});
                        session.gattHandle.characteristic.setValue(bytes);
                        session.gattHandle.gatt.writeCharacteristic(session.gattHandle.characteristic);
                        session.gattHandle.handler.postDelayed(timeoutTask, 3000L);
                        // This ResponseHandler mode hands the reply to CmdAckRunnable mode 3, the
                        // ack check that RadarParamCallback's default mode then reports.
                        session.bleManager.dataListener = new ResponseHandler(session, timeoutTask, callback, 6);
                    }
                } else if (callback != null) {
                    callback.onResult(10000, null);
                }
                return;
        }
    }
}
