/*
 * Validates radar traffic and ends a BLE scan. validate checks whether a command acknowledgment
 * reports success, and accept checks whether a notified packet has the framing the mode expects.
 * Both depend on the mode given at construction. finishScan ignores mode: under a lock it clears
 * the static scan state kept in BleConnection and hands the results to the stored callback on the
 * stored executor.
 */
package app.radar.ui;

import android.text.TextUtils;

import androidx.activity.RadarCommands;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import app.radar.ble.BleConnection;
import app.radar.ble3.RadarBleManager;
import app.radar.settings.RadarBleClient;
import app.radar.BleCommandSender;
import app.nfc.callbacks.TaskRunnable;

public final class ResponseValidator implements BleConnection.PacketFilter, BleConnection.Scanner.ScanListener, RadarBleClient.ResponseValidator, BleCommandSender.ResponseValidator, RadarBleManager.ResponseValidator {

    public final int mode;

    public ResponseValidator(int i) {
        this.mode = i;
    }

    @Override
    public final boolean validate(byte[] data) {
        switch (this.mode) {
            // Modes 4 to 8 share the read-parameters check, 9 to 11 use the ranging helpers, and
            // all other modes fall to the inline test.
            case 4:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 5:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 6:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 7:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 8:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 9:
                return Rd03eRangingCmdUtils.isSetNoiseCoefficientCmdAckSuccess(data);
            case 10:
                return Rd03eRangingCmdUtils.isSetSlidingWindowLengthCmdAckSuccess(data);
            case 11:
                return Rd03eRangingCmdUtils.isSetDistanceCalibrationParametersAckSuccess(data);
            default:
                // Same inline test as FrameValidator but expecting 371. Bytes 6 and 7 are read low
                // byte first, so 115 and 1 give 256+115 = 371. Bytes 8 and 9 must be zero, and a
                // null array or one under 14 bytes is rejected.
                return data != null && data.length >= 14 && (((data[7] & 255) << 8) | (data[6] & 255)) == 371 && data[8] == 0 && data[9] == 0;
        }
    }

    @Override
    public final boolean accept(byte[] data) {
        switch (this.mode) {
            case 1:
                // Only the first and last byte are compared; an empty or null array throws.
                if (-86 != data[0] || 85 != data[data.length - 1]) {
                    return false;
                }
                break;
            case 0:
                // Four leading bytes and two trailing ones are compared, so at least four bytes
                // are needed to avoid an index exception.
                if (-86 != data[0] || -1 != data[1] || 3 != data[2] || data[3] != 0 || 85 != data[data.length - 2] || -52 != data[data.length - 1]) {
                    return false;
                }
                break;
            default:
                // Mode 8 devices answer with plain "ON"/"OFF" text instead of a binary frame
                if (RadarCommands.rd03GateCount == 8) {
                    // new String(data) decodes with the platform default charset, and startsWith
                    // is case-sensitive, so "on" or "off" is rejected. While this setting holds,
                    // the binary frame test is skipped.
                    String text = new String(data);
                    if (TextUtils.isEmpty(text) || (!text.startsWith("ON") && !text.startsWith("OFF"))) {
                        return false;
                    }
                } else if (-12 != data[0] || -13 != data[1] || -14 != data[2] || -15 != data[3] || -8 != data[data.length - 4] || -9 != data[data.length - 3] || -10 != data[data.length - 2] || -11 != data[data.length - 1]) {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public final void finishScan(int i, List list) {
        // A null list is replaced by an empty one, so the callback never receives null.
        if (list == null) {
            list = Collections.emptyList();
        }
        // The check and the clearing of the static fields happen under one lock. A repeated call
        // then finds executor null and returns without notifying again.
        synchronized (BleConnection.class) {
            if (BleConnection.executor != null) {
                ScheduledExecutorService scanExecutor = BleConnection.scheduler;
                if (scanExecutor != null) {
                    scanExecutor.shutdownNow();
                    BleConnection.scheduler = null;
                }
                BleConnection.BleCallback scanCallback = BleConnection.callback;
                if (scanCallback != null) {
                    // executor is read before it is set to null below, so the task is queued on
                    // the executor that was active for this scan.
                    BleConnection.executor.execute(new TaskRunnable(i, 2, scanCallback, list));
                }
                BleConnection.executor = null;
                BleConnection.callback = null;
            }
        }
    }
}
