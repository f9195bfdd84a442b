package androidx.activity;

import android.bluetooth.le.ScanResult;
import android.view.View;
import android.view.ViewGroup;

import com.quaverel.radarsdk.RadarCmdUtils;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;
import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * App code that the obfuscator merged under a library name: the radar command frames, ack checks,
 * Rd-03 gate tables and OTA helpers, plus the view lookup of the hand-written bindings.
 * Frame: FD FC FB FA | len (LE16) | payload | 04 03 02 01. Ack: LE word at 6..7 = command | 0x0100,
 * LE word at 8..9 = status (0 = OK).
 */
public final class k_2 {

    /** Rd-03 gate count: 8 (text reports) or 16 (binary reports); set from the advertisement. */
    public static int B0 = 16;

    /** Rd-03 trigger-gate parameter ids. */
    public static final int[] C0 = Rd03CmdUtils.triggerGate;

    /** Rd-03 maintain-gate parameter ids. */
    public static final int[] D0 = Rd03CmdUtils.maintainGate;

    /** Last value of the gate-15 maintain parameter, resent with every 16-gate set request. */
    public static final byte[] E0 = Rd03CmdUtils.saveCmdValue;

    private static final int SET_RADAR_PARAMS = 0x0007;

    private k_2() {
    }

    /** First view with this id below one of the root's direct children, or null. */
    public static View r(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Rd-03D frame. */
    public static byte[] f(byte[] payload) {
        return Rd03CmdUtils.buildSendCmd(payload);
    }

    /** Rd-03E ranging frame. */
    public static byte[] g(byte[] payload) {
        return Rd03eRangingCmdUtils.buildSendCmd(payload);
    }

    /** Rd-03 frame. */
    public static byte[] h(byte[] payload) {
        return Rd03CmdUtils.buildSendCmd(payload);
    }

    /** Rd-03L frame. */
    public static byte[] i(byte[] payload) {
        return Rd03lCmdUtils.buildSendCmd(payload);
    }

    /** Rd-03 read-params request for the given parameter ids. */
    public static byte[] v(int... ids) {
        return Rd03CmdUtils.getReadRadarParamsCmd(ids);
    }

    /** Rd-03 set-param request; with 16 gates the stored gate-15 maintain value goes along. */
    public static byte[] w(byte[] value, int id) {
        if (B0 == 8) {
            return h(new byte[]{
                    (byte) (SET_RADAR_PARAMS & 0xFF), (byte) (SET_RADAR_PARAMS >>> 8),
                    (byte) (id & 0xFF), (byte) (id >>> 8), value[0], value[1], value[2], value[3]
            });
        }
        return h(new byte[]{
                (byte) (SET_RADAR_PARAMS & 0xFF), (byte) (SET_RADAR_PARAMS >>> 8),
                (byte) (id & 0xFF), (byte) (id >>> 8), value[0], value[1], value[2], value[3],
                (byte) (D0[15] & 0xFF), (byte) (D0[15] >>> 8), E0[0], E0[1], E0[2], E0[3]
        });
    }

    /** Firmware version from the advertisement's manufacturer data. */
    public static CharSequence x(ScanResult result) {
        return RadarCmdUtils.getVersion(result);
    }

    /** CRC-16/CCITT-FALSE of the whole stream. */
    public static int l(InputStream stream) throws IOException {
        return RadarCmdUtils.crc16CcittFalseFile(stream);
    }

    /** OTA "did receive" report. */
    public static boolean I(byte[] ack) {
        return RadarCmdUtils.isOtaUploadDidReceiveFileCmd(ack);
    }

    /** Length the module reports as received (0 if the report is short). */
    public static int V(byte[] ack) {
        return RadarCmdUtils.otaLastReceiveLength(ack);
    }

    /** Rd-03 read-params ack. */
    public static boolean J(byte[] ack) {
        return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(ack);
    }

    /** Rd-03 set-params ack. */
    public static boolean P(byte[] ack) {
        return Rd03CmdUtils.isSetRadarParamsAckSuccess(ack);
    }

    /** Rd-03 disable-edit ack. */
    public static boolean E(byte[] ack) {
        return Rd03CmdUtils.isDisableEditCmdAckSuccess(ack);
    }

    /** Rd-03D enable-edit ack. */
    public static boolean G(byte[] ack) {
        return Rd03CmdUtils.isEnableEditCmdAckSuccess(ack);
    }

    /** Rd-03D disable-edit ack. */
    public static boolean C(byte[] ack) {
        return Rd03CmdUtils.isDisableEditCmdAckSuccess(ack);
    }

    /** Rd-03E ranging disable-edit ack. */
    public static boolean D(byte[] ack) {
        return Rd03eRangingCmdUtils.isDisableEditCmdAckSuccess(ack);
    }

    /** Rd-03E ranging: set distances and unmanned duration. */
    public static boolean N(byte[] ack) {
        return Rd03eRangingCmdUtils.isSetDistanceAndUnmannedDurationCmdAckSuccess(ack);
    }

    /** Rd-03E ranging: set noise coefficients. */
    public static boolean L(byte[] ack) {
        return Rd03eRangingCmdUtils.isSetNoiseCoefficientCmdAckSuccess(ack);
    }

    /** Rd-03E ranging: set clutter suppression. */
    public static boolean M(byte[] ack) {
        return Rd03eRangingCmdUtils.isSetClutterSuppressionCoefficientCmdAckSuccess(ack);
    }

    /** Rd-03E ranging: set sliding window length. */
    public static boolean Q(byte[] ack) {
        return Rd03eRangingCmdUtils.isSetSlidingWindowLengthCmdAckSuccess(ack);
    }

    /** Rd-03E ranging: set AB filter coefficients. */
    public static boolean K(byte[] ack) {
        return Rd03eRangingCmdUtils.isSetABFilterCoefficientCmdAckSuccess(ack);
    }

    /** Rd-03E ranging: set distance calibration. */
    public static boolean O(byte[] ack) {
        return Rd03eRangingCmdUtils.isSetDistanceCalibrationParametersAckSuccess(ack);
    }

    /** Check of CmdAckRunnable kind 14, which nothing creates; its command is unknown. */
    public static boolean F(byte[] ack) {
        return false;
    }
}
