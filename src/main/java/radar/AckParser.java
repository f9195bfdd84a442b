/*
 * Checks a radar acknowledgement frame and reports the outcome, then asks the sender to leave
 * engineering mode. ResponseHandler creates it with kind 0 or 1. Kind 0 accepts only command word
 * 384 (0x0180), and any other kind accepts only 400 (0x0190). The callback gets 0 on success and
 * 10000 on any failure.
 */
package radar;

import android.util.Log;

import app.radar.ble.BleConnection;

public final class AckParser implements Runnable {

    public final int kind;
    public final CommandSender commander;
    public final byte[] data;
    public final BleConnection.ResultCallback callback;

    public AckParser(final CommandSender commander, final byte[] data,
                     final BleConnection.ResultCallback callback, final int kind) {
        this.kind = kind;
        this.commander = commander;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Acked command word sits in bytes 6-7, status in bytes 8-9.
                final boolean success;
                // Null frames and frames shorter than 14 bytes count as failures without being
                // inspected.
                if (null != data && data.length >= 14) {
                    Log.e("Rd03dCmdUtils", "isOpenEngineeringModeCmdAckSuccess: " + ((data[7] & 0xff) << 8 | data[6] & 0xff) + " == " + 384);
                    // The word is little-endian: data[6]=0x90 and data[7]=0x01 give 0x0190 = 400,
                    // which passes only if both status bytes are zero.
                    success = ((data[7] & 0xff) << 8 | data[6] & 0xff) == 384 && data[8] == 0 && data[9] == 0;
                } else {
                    success = false;
                }
                if (success) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                // Runs after the callback whichever way it went, and replaces the client's data
                // listener with a kind-4 handler unless no GATT is held.
                commander.closeEngineeringMode();
                break;
            }
            default: {
                final boolean success;
                if (null != data && data.length >= 14) {
                    Log.e("Rd03dCmdUtils", "isOpenEngineeringModeCmdAckSuccess: " + ((data[7] & 0xff) << 8 | data[6] & 0xff) + " == " + 400);
                    success = ((data[7] & 0xff) << 8 | data[6] & 0xff) == 400 && data[8] == 0 && data[9] == 0;
                } else {
                    success = false;
                }
                if (success) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                commander.closeEngineeringMode();
                break;
            }
        }
    }
}
