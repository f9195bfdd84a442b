/*
 * Parses a command reply on the session's executor and reports the outcome to the callback. The
 * callback must not be null; ResponseHandler builds this task only when one was given. Modes 0 and
 * 2 accept a reply of at least 10 bytes whose little-endian command word in bytes 6–7 matches the
 * expected value and whose bytes 8 and 9 are zero. They then pass parameters from
 * Rd01CmdUtils.paramsRevert. Mode 1 checks an edit-enable ack. Code 0 means success and 10000
 * means failure.
 */
package app.radar.ble2;

import android.util.Log;

import app.radar.ble.BleConnection;
import com.quaverel.radarsdk.rd01.Rd01CmdUtils;

public final class ResponseParseTask implements Runnable
{
    public final int mode;
    public final RadarBleSession session;
    public final byte[] data;
    public final BleConnection.ResultCallback callback;

    public ResponseParseTask(RadarBleSession session, byte[] result, BleConnection.ResultCallback callback, int mode)
    {
        this.mode = mode;
        this.session = session;
        this.data = result;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                boolean success = false;
                if (data != null && data.length >= 10) {
                    // Worked example: data[6]=0x61 and data[7]=0x01 give 0x0161 = 353, the value
                    // mode 0 expects.
                    int cmd = ((data[7] & 0xff) << 8) | data[6] & 0xff;
                    Log.e("RadarBLEUtils", "isReadRadarDataCmdAckSuccess: " + cmd + " == " + 353);
                    if (cmd == 353 && data[8] == 0 && data[9] == 0) {
                        success = true;
                    }
                }
                if (success) {
                    callback.onResult(0, Rd01CmdUtils.paramsRevert(data));
                }
                else {
                    callback.onResult(10000, null);
                }
                // Sent after reporting in both outcomes, so the exchange is closed whether the
                // parse passed or not.
                session.stopCommand();
                return;
            }
            case 1:
            {
                int code = 10000;
                if (Rd01CmdUtils.isEnableEditCmdAckSuccess(data)) {
                    code = 0;
                }
                else {
                    // On success the session is left open for the follow-up command that the
                    // callback sends; only a failed ack closes it here.
                    session.stopCommand();
                }
                callback.onResult(code, null);
                return;
            }
            default:
            {
                boolean success = false;
                if (data != null && data.length >= 10) {
                    int cmd = ((data[7] & 0xff) << 8) | data[6] & 0xff;
                    // Same check as mode 0, but expecting 354; for example, data[6]=0x62 and
                    // data[7]=0x01.
                    Log.e("RadarBLEUtils", "isOpenEngineeringModeCmdAckSuccess: " + cmd + " == " + 354);
                    if (cmd == 354 && data[8] == 0 && data[9] == 0) {
                        success = true;
                    }
                }
                if (success) {
                    callback.onResult(0, Rd01CmdUtils.paramsRevert(data));
                }
                else {
                    callback.onResult(10000, null);
                }
                session.stopCommand();
                return;
            }
        }
    }
}
