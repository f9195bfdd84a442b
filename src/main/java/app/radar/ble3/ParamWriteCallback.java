/*
 * Runs as the callback of an earlier request and, once that succeeds, writes sixteen index/value
 * pairs to the radar in a single command 0x72 frame. The frame is wrapped by
 * Rd03lCmdUtils.buildSendCmd and written to the shared characteristic. An ErrorCallbackRunnable
 * with code 16 is posted to run after 3000 ms, and the reply goes to an AckReplyHandler tagged 1
 * that reports to callback.
 */
package app.radar.ble3;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

public final class ParamWriteCallback implements BleConnection.ResultCallback {
    public final RadarBleManager manager;
    public final int[] values1;
    public final int[] values2;
    public final BleConnection.ResultCallback callback;

    public ParamWriteCallback(RadarBleManager manager, int[] values1, int[] values2, BleConnection.ResultCallback callback) {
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
            if (manager.link.gatt == null) {
                // With no GATT link, the method returns without calling callback at all.
                return;
            }

            ErrorCallbackRunnable timeoutTask = new ErrorCallbackRunnable(16, callback);
            // The frame is 98 bytes: 2 header bytes plus 16 entries of 6 bytes each. Entries 0–7
            // fill bytes 2–49, and entries 8–15 fill bytes 50–97.
            byte[] payload = new byte[98];
            payload[0] = (byte) 0x72;
            payload[1] = 0;
            int index;
            int i;
            int offset = 2;
            // Entries 0..7 from values1, entries 8..15 from values2 (48 bytes further on);
            // each is a 16-bit index followed by a 32-bit value, little-endian.
            for (i = 0; i < 8; i++) {
                index = i + 0;
                // values1 and values2 must each hold at least 8 ints; any extra elements are
                // ignored.
                int value = values1[i];
                payload[offset] = (byte) (index & 0xFF);
                payload[offset + 1] = (byte) ((index >>> 8) & 0xFF);
                // For value 1000 (0x3E8) the four bytes are E8 03 00 00, and index 9 is written as
                // 09 00.
                payload[offset + 2] = (byte) (value & 0xFF);
                payload[offset + 3] = (byte) ((value >>> 8) & 0xFF);
                payload[offset + 4] = (byte) ((value >>> 16) & 0xFF);
                payload[offset + 5] = (byte) ((value >>> 24) & 0xFF);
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

            // This replaces connection.dataListener, dropping whatever handler was waiting there.
            manager.connection.dataListener = new AckReplyHandler(manager, timeoutTask, callback, 1);
            return;
        }

        // The error from the earlier step is not passed on; callback sees 10000 for every failure.
        if (callback != null) {
            callback.onResult(10000, null);
        }
    }
}
