/*
 * Validates a command reply frame when run, then reports 0 to the result callback if the frame
 * matches what the selected kind expects and 10000 if it does not. The kind picks the check. Some
 * kinds delegate to SDK ack checkers. Several read a little-endian control word from bytes 6 and 7
 * and usually require bytes 8 and 9 to be zero. Kind 0 and the default compare a fixed leading
 * byte sequence. The inline checks treat a null or short frame as a failure instead of throwing.
 * The callback is called exactly once per run, always with a null second argument.
 */
package app.radar.ble;

import android.util.Log;

import com.quaverel.radarsdk.rd01.Rd01CmdUtils;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

/** 校验指令应答并回调结果的任务 */
public final class AckCheckTask implements Runnable {

    /**
     * Reply frame to inspect. The inline checks treat null as a failure, while the delegating
     * kinds pass it unchanged to SDK code.
     */
    public final byte[] data;
    /**
     * Must be non-null, because every branch calls it without a null check.
     */
    public final BleConnection.ResultCallback callback;
    /**
     * Selects the check. Values 0 to 14 have their own cases, and any other value falls to the
     * 12-byte default comparison.
     */
    public final int kind;

    public AckCheckTask(byte[] data, BleConnection.ResultCallback callback, int kind){
        this.kind = kind;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Within this package, ResponseHandler uses kind 0, ResponseForwarder uses kind 3 and
        // UpgradeCallback uses kind 15.
        switch (kind) {
            case 0:
                byte[] data = this.data;

                // Stays false for a null frame or one shorter than 5 bytes, so the empty branch
                // reports failure instead of indexing past the end.
                boolean success = false;
                // 帧头长度为 0 不处理，帧长度不足不处理
                if (data == null || data.length < 5) {
                } else {
                    // Only the first five bytes are compared, so a longer frame with the same
                    // prefix also passes.
                    if (data[0] == (byte) 0 && data[1] == (byte) 0x26
                            && data[2] == (byte) 0x00 && data[3] == (byte) 0x01 && data[4] == (byte) 0x01) {
                        success = true;
                    }
                }

                // 0 means the ack matched and 10000 means it did not.
                callback.onResult(success ? 0 : 10000, null);
                break;
            case 1:
                // The result comes entirely from the Rd-01 disable-edit ack check.
                callback.onResult(Rd01CmdUtils.isDisableEditCmdAckSuccess(this.data) ? 0 : 10000, null);
                break;
            case 2:
                // data is declared in case 0. Java keeps it in scope for later cases but not
                // definitely assigned, so every later case that uses it assigns it again first.
                data = this.data;
                BleConnection.ResultCallback callback = this.callback;

                // 帧头长度为 0 不处理，帧长度不足不处理
                boolean isAckSuccess = false;
                // Bytes 6 to 9 are read, so at least 10 bytes are needed. A shorter or null frame
                // fails without touching the array.
                if (data == null || data.length < 10) {
                    isAckSuccess = false;
                } else {
                    // Bytes 6 and 7 form a little-endian control word. For example, data[6]=0xB1
                    // and data[7]=0x01 give (0x01 << 8) | 0xB1 = 0x01B1. The & 0xFF stops the
                    // negative byte 0xB1 from sign-extending into the high bits.
                    Log.e("RadarBLEUtils", "isFactoryResetCmdAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x01B1);
                    // 控制字为 433（恢复出厂设置）、CODEH CODEL 依次为 00 00 表示成功
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x01B1) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 3:
                // callback and isAckSuccess were declared in case 2, so, like data, they must be
                // assigned again here before use.
                data = this.data;
                callback = this.callback;
                // 帧头长度为 0 不处理，帧长度不足不处理
                isAckSuccess = false;
                if (data == null || data.length < 10) {
                    isAckSuccess = false;
                } else {
                    Log.e("RadarBLEUtils", "isSetSensitivityCmdAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x0164);
                    // Same layout as kind 2 but expects control word 0x0164, that is data[6]=0x64
                    // and data[7]=0x01, with bytes 8 and 9 both zero.
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x0164) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 4:
                data = this.data;
                callback = this.callback;
                // 帧头长度为 0 不处理，帧长度不足不处理
                isAckSuccess = false;
                if (data == null || data.length < 10) {
                    isAckSuccess = false;
                } else {
                    Log.e("Rd03CmdUtils", "isEnableEditCmdAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x01FF);
                    // 控制字为使能配置（511）、CODEH CODEL 依次为 00 00 表示成功
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x01FF) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 5:
                data = this.data;
                callback = this.callback;

                // Kinds 5 and 6 are identical: both map Rd03CmdUtils.isSetRadarParamsAckSuccess(data) to 0 or 10000.
                if (!Rd03CmdUtils.isSetRadarParamsAckSuccess(data)) {
                    callback.onResult(10000, null);
                } else {
                    callback.onResult(0, null);
                }
                break;

            case 6:
                data = this.data;
                callback = this.callback;

                if (!Rd03CmdUtils.isSetRadarParamsAckSuccess(data)) {
                    callback.onResult(10000, null);
                } else {
                    callback.onResult(0, null);
                }
                break;
            case 7:
                data = this.data;
                callback = this.callback;
                isAckSuccess = false;
                if (data == null || data.length < 10) {
                    isAckSuccess = false;
                } else {
                    Log.e("Rd03CmdUtils", "isRebootCmdAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x01B0);
                    // 控制字为重启（432）、CODEH CODEL 依次为 00 00 表示成功
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x01B0) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 8:
                data = this.data;
                callback = this.callback;
                isAckSuccess = false;
                if (data == null || data.length < 10) {
                    isAckSuccess = false;
                } else {
                    // Differs from kind 7 only in the strings it logs.
                    Log.e("Rd03dCmdUtils", "isRebootCmdAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x01B0);
                    // 控制字为重启（432）、CODEH CODEL 依次为 00 00 表示成功
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x01B0) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 9:
                data = this.data;
                callback = this.callback;
                // 帧头长度为 0 不处理，帧长度不足不处理
                isAckSuccess = false;
                if (data == null || data.length < 10) {
                    isAckSuccess = false;
                } else {
                    Log.e("Rd03eRangingCmdUtils", "isEnableEditCmdAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x01FF);
                    // 只校验控制字为使能配置（511）
                    isAckSuccess = ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x01FF;
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 10:
                data = this.data;
                callback = this.callback;
                // The outcome rests entirely on the SDK ranging checker, and a false result maps
                // to 10000.
                if (!Rd03eRangingCmdUtils.isSetDistanceCalibrationParametersAckSuccess(data)) {
                    callback.onResult(10000, null);
                } else {
                    callback.onResult(0, null);
                }
                break;
            case 11:
                data = this.data;
                callback = this.callback;
                if (!Rd03eRangingCmdUtils.isSetClutterSuppressionCoefficientCmdAckSuccess(data)) {
                   callback.onResult(10000, null);
                } else {
                    callback.onResult(0, null);
                }
                break;
            case 12:
                data = this.data;
                callback = this.callback;

                if (!Rd03eRangingCmdUtils.isSetSlidingWindowLengthCmdAckSuccess(data)) {
                    callback.onResult(10000, null);
                } else {
                    callback.onResult(0, null);
                }
                break;
            case 13:
                data = this.data;
                callback = this.callback;
                // 帧头长度为 0 不处理，帧长度不足不处理
                isAckSuccess = false;
                // Kinds 13 and 14 require 14 bytes although only bytes 6 to 9 are compared. A 10-
                // to 13-byte frame therefore fails here even when kinds 2 to 9 would accept the
                // same bytes.
                if (data == null || data.length < 14) {
                    isAckSuccess = false;
                } else {
                    Log.e("Rd03lCmdUtils", "isSetRadarGeneralParamsAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x0170);
                    // Expects control word 0x0170 (data[6]=0x70, data[7]=0x01) and zero bytes 8
                    // and 9.
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x0170) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            case 14:
                data = this.data;
                callback = this.callback;
                // 帧头长度为 0 不处理，帧长度不足不处理
                isAckSuccess = false;
                if (data == null || data.length < 14) {
                    isAckSuccess = false;
                } else {
                    Log.e("Rd03lCmdUtils", "isSetRadarGateThresholdParamsAckSuccess: " + ((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) + " == " + 0x0172);
                    // Expects control word 0x0172 (data[6]=0x72, data[7]=0x01) and zero bytes 8
                    // and 9.
                    isAckSuccess = (((data[7] & 0xFF) << 8 | (data[6] & 0xFF)) == 0x0172) && (data[8] == (byte) 0 && data[9] == (byte) 0);
                }
                if (isAckSuccess) {
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                break;
            default:
                data = this.data;
                callback = this.callback;

                // 长度不少于 12 且帧头与内容都匹配才算成功
                isAckSuccess = false;
                if (data == null || data.length < 12) {
                    isAckSuccess = false;
                } else {
                    // Each of the first 12 bytes must equal its fixed value, and any bytes after
                    // them are ignored.
                    if ((byte) 0xFD == data[0] && (byte) 0xFC == data[1] && (byte) 0xFB == data[2] && (byte) 0xFA == data[3]
                            && (byte) 0x02 == data[4] && data[5] == (byte) 0 && data[6] == (byte) 0
                            && (byte) 0x01 == data[7] && (byte) 0x04 == data[8] && (byte) 0x03 == data[9] && (byte) 0x02 == data[10]
                            && (byte) 0x01 == data[11]) {
                        isAckSuccess = true;
                    }
                }

                callback.onResult(isAckSuccess ? 0 : 10000, null);
                break;
        }
    }
}
