/*
 * Writes sixteen indexed 32-bit values once the preceding request reports success, using the same
 * send, timeout and reply-handling sequence as ParamWriteCallback. Any failure of that request
 * reaches callback as error 10000. A missing GATT link ends the call with no result at all.
 */
package app.radar.ble3;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

/**
 * Same two-step write as ParamWriteCallback, but it uses command byte 0x74, timeout code 17 and
 * AckReplyHandler tag 2.
 */
public final class SecondParamWriteCallback implements BleConnection.ResultCallback {
    public final RadarBleManager manager;
    public final int[] values1;
    public final int[] values2;
    public final BleConnection.ResultCallback callback;

    public SecondParamWriteCallback(RadarBleManager manager, int[] values1, int[] values2, BleConnection.ResultCallback callback) {
        this.manager = manager;
        this.values1 = values1;
        this.values2 = values2;
        this.callback = callback;
    }

    @Override
    public final void onResult(int error, Object result) {
        RadarBleManager manager = this.manager;
        int[] values1 = this.values1;
        int[] values2 = this.values2;
        BleConnection.ResultCallback callback = this.callback;
        if (error == 0) {
            // Same frame layout as ParamWriteCallback, with command 0x74.
            if (manager.link.gatt == null) return;

            // Code 17 here, against 16 in ParamWriteCallback, is the only difference in the
            // timeout path.
            ErrorCallbackRunnable timeoutTask = new ErrorCallbackRunnable(17, callback);
            // Two header bytes plus 16 six-byte entries. Value i of values1 goes to bytes 2+6i to
            // 7+6i, and value i of values2 goes to bytes 50+6i to 55+6i.
            byte[] payload = new byte[98];
            payload[0] = (byte) 0x74;
            payload[1] = 0;
            int index;
            int i;
            int offset = 2;
            for (i = 0; i < 8; i++) {
                index = i + 0;
                int value = values1[i];
                payload[offset] = (byte) (index & 0xFF);
                payload[offset + 1] = (byte) ((index >>> 8) & 0xFF);
                payload[offset + 2] = (byte) (value & 0xFF);
                payload[offset + 3] = (byte) ((value >>> 8) & 0xFF);
                payload[offset + 4] = (byte) ((value >>> 16) & 0xFF);
                payload[offset + 5] = (byte) ((value >>> 24) & 0xFF);
                // Entry indexes run 8–15 for values2, so a value of -1 in values2[0] becomes 08 00
                // FF FF FF FF.
                index = i + 8;
                value = values2[i];
                payload[offset + 48] = (byte) (index & 0xFF);
                payload[offset + 49] = (byte) ((index >>> 8) & 0xFF);
                payload[offset + 50] = (byte) (value & 0xFF);
                payload[offset + 51] = (byte) ((value >>> 8) & 0xFF);
                payload[offset + 52] = (byte) ((value >>> 16) & 0xFF);
                payload[offset + 53] = (byte) ((value >>> 24) & 0xFF);
                offset += 6;
            }
            byte[] newPayload = Rd03lCmdUtils.buildSendCmd(payload);
            manager.link.characteristic.setValue(newPayload);
            manager.link.gatt.writeCharacteristic(manager.link.characteristic);
            manager.link.handler.postDelayed(timeoutTask, 3000);

            // AckReplyHandler gets the same timeoutTask and callback, with tag 2 instead of 1.
            manager.connection.dataListener = new AckReplyHandler(manager, timeoutTask, callback, 2);
            return;
        }

        // With a null callback, a failed earlier step is dropped silently.
        if (callback != null) {
            callback.onResult(10000, null);
        }
    }
}
