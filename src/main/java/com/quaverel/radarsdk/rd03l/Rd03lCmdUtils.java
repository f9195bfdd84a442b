/*
 * Builds byte frames for the radar module's serial command protocol, and decodes its replies and
 * report packets. Every outgoing payload passes through buildSendCmd, which wraps it in a fixed
 * header, a two-byte little-endian length and a fixed trailer. The parameter set builders and the
 * gate threshold and SNR read builders fill that payload with a two-byte command word, followed by
 * little-endian parameter ids and values. The ack helpers check a reply for the command word plus
 * 0x0100 and a zero status. allParamsRevert decodes three read replies together into one
 * Rd03lParams. isReportingData recognises report packets, and reportingDataRevert turns them into
 * Rd03lReportingData.
 */
package com.quaverel.radarsdk.rd03l;

public class Rd03lCmdUtils {

    private static final String TAG = "";

    //编辑模式开启
    private static final int enableEdit = 0xFF;
    //编辑模式结束
    private static final int disableEdit = 0xFE;

    //命令ACK
    private static final int ackCmd = 0x0100;

    //恢复出厂设置
    private static final int factoryReset = 0xB1;
    //重启模块
    private static final int reboot = 0xB0;
    //读取雷达通用参数
    private static final int readRadarGeneralParams = 0x71;
    //读取雷达目标触发阈值
    private static final int readRadarGateThresholdParams = 0x73;
    //读取雷达门信噪比
    private static final int readRadarSNRParams = 0x75;
    //设置雷达通用参数
    private static final int setRadarGeneralParams = 0x70;
    //设置雷达目标触发阈值
    private static final int setRadarGateThresholdParams = 0x72;
    //设置雷达门信噪比
    private static final int setRadarSNRParams = 0x74;

    //最远距离门
    public final static int farthestDistanceGateId = 0x05;
    //无人延时时间
    public final static int unmannedDelayTimeId = 0x06;
    //状态上报频率
    public final static int statusReportingFrequencyId = 0x02;
    //距离上报频率
    public final static int distanceReportingFrequencyId = 0x0C;
    //响应速度
    public final static int responseSpeedId = 0x0B;
    //最近距离门
    public final static int nearestDistanceGateId = 0x0A;

    /**
     * Distance covered by one gate. Distances are divided by it when sending and multiplied back
     * when decoding, so 3.0 becomes gate 4 and gate 4 decodes as 2.8.
     */
    private static final float gateResolution = Rd03lParams.GATE_RESOLUTION;

    /**
     * Only the first eight gates are written or read, although Rd03lParams holds sixteen slots per
     * array.
     */
    private static final int gateCount = 8;

    /**
     * For gate i, trigger entries use parameter id i + 0 and maintain entries use id i + 8, so
     * gate 3 uses ids 3 and 11. The SNR bases below follow the same 0 and 8 scheme.
     */
    private static final int triggerThresholdStart = 0;

    private static final int maintainThresholdStart = 8;

    private static final int triggerSNRStart = 0;

    private static final int maintainSNRStart = 8;

    /**
     * Frames a payload as: header FD FC FB FA, the payload length as two little-endian bytes, the
     * payload, then trailer 04 03 02 01. The result is always ten bytes longer than the payload. A
     * two-byte payload gives a 12-byte frame with cmd[4] = 2 and cmd[5] = 0. Lengths above 0xFFFF
     * keep only their low 16 bits.
     */
    public static byte[] buildSendCmd(byte[] cmdValue) {
        byte[] cmd = new byte[cmdValue.length + 10];

        cmd[0] = (byte) 0xfd;
        cmd[1] = (byte) 0xfc;
        cmd[2] = (byte) 0xfb;
        cmd[3] = (byte) 0xfa;

        //命令值的长度
        cmd[4] = (byte) (cmdValue.length & 0xff);
        cmd[5] = (byte) ((cmdValue.length >>> 8) & 0xff);

        for (int i = 0; i < cmdValue.length; i++) {
            cmd[i + 6] = cmdValue[i];
        }

        cmd[cmd.length - 4] = (byte) 0x04;
        cmd[cmd.length - 3] = (byte) 0x03;
        cmd[cmd.length - 2] = (byte) 0x02;
        cmd[cmd.length - 1] = (byte) 0x01;
        return cmd;
    }

    /**
     * Accepts two packet shapes: a short one whose first byte is 0x6E and last byte is 0x62, and a
     * long one framed by F4 F3 F2 F1 and F8 F7 F6 F5. Null, or anything under five bytes, is
     * rejected. Only the ends are checked, not a length field or the contents.
     */
    public static boolean isReportingData(byte[] data) {
        boolean isReportData = false;
        if (data != null && data.length >= 5) {
            if ((0x6e == data[0] && 0x62 == data[data.length - 1])
                    || ((byte) 0xf4 == data[0]
                    && (byte) 0xf3 == data[1]
                    && (byte) 0xf2 == data[2]
                    && (byte) 0xf1 == data[3]
                    && (byte) 0xf8 == data[data.length - 4]
                    && (byte) 0xf7 == data[data.length - 3]
                    && (byte) 0xf6 == data[data.length - 2]
                    && (byte) 0xf5 == data[data.length - 1])) {
                isReportData = true;
            }
        }

        return isReportData;
    }

    /**
     * Decodes the target state and a 16-bit little-endian distance. For example, a short packet 6E
     * 01 2C 01 ... 62 gives state 1 and distance 0x012C = 300. Any packet not starting with 0x6E
     * is read as the long shape without rechecking its header. Returns null for null input, fewer
     * than five bytes, or a long packet shorter than ten bytes.
     */
    public static Rd03lReportingData reportingDataRevert(byte[] data) {
        if (data != null && data.length >= 5) {
            Rd03lReportingData reportingData = new Rd03lReportingData();

            if (0x6e == data[0]) {
                //目标状态
                reportingData.targetState = data[1];
                reportingData.targetDistance = (data[2] & 0xff) | ((data[3] & 0xff) << 8);
            } else {
                if (data.length < 10) {
                    return null;
                }

                //目标状态
                reportingData.targetState = data[6];
                reportingData.targetDistance = (data[7] & 0xff) | ((data[8] & 0xff) << 8);
            }

            return reportingData;
        }
        return null;
    }

    public static byte[] getEnableEditCmd() {
        byte[] cmd = new byte[0];
        cmd = buildSendCmd(cmd);

        return cmd;
    }

    public static byte[] getDisableEditCmd() {
        byte[] cmd = new byte[0];
        cmd = buildSendCmd(cmd);

        return cmd;
    }

    public static byte[] getRebootCmd() {
        byte[] cmd = new byte[0];
        cmd = buildSendCmd(cmd);

        return cmd;
    }

    public static byte[] getFactoryResetCmd() {
        byte[] cmd = new byte[0];
        cmd = buildSendCmd(cmd);

        return cmd;
    }

    //设置通用参数命令
    public static byte[] getSetRadarGeneralParamsCmd(float unattendedMaxGate, float nearestGate, int delayTime, float reportStateFrequency, float targetDistFrequency, int speed) {
        //按距离门分辨率换算, 余数不小于半个门时进一
        float maxGateValue = unattendedMaxGate / gateResolution;
        // Rounds to the nearest gate: 3.0 / 0.7 = 4.29 gives gate 4, and 3.2 / 0.7 = 4.57 gives
        // gate 5. Only the low byte of the result is sent.
        int maxGate = Math.round(maxGateValue);

        float minGateValue = nearestGate / gateResolution;
        int minGate = Math.round(minGateValue);

        // Frequencies go out in tenths and are truncated, not rounded: 1.5 becomes 15 and 0.25
        // becomes 2.
        reportStateFrequency = reportStateFrequency * 10;
        int stateFrequency = (int) reportStateFrequency;

        targetDistFrequency = targetDistFrequency * 10;
        int distFrequency = (int) targetDistFrequency;

        // The payload is the 0x70 command word followed by six entries, each a two-byte
        // little-endian id and a four-byte little-endian value, 38 bytes in all. The two gate
        // entries fill only the first value byte and leave the other three zero. allParamsRevert
        // reads the general reply in this same order: farthest gate, nearest gate, delay, state
        // frequency, distance frequency, speed.
        byte[] cmd = new byte[]{
                (byte) setRadarGeneralParams, 0x00,
                (byte) farthestDistanceGateId, 0x00,
                (byte) (maxGate & 0xff),
                0x00,
                0x00,
                0x00,
                (byte) nearestDistanceGateId, 0x00,
                (byte) (minGate & 0xff),
                0x00,
                0x00,
                0x00,
                (byte) unmannedDelayTimeId, 0x00,
                (byte) (delayTime & 0xff),
                (byte) ((delayTime >>> 8) & 0xff),
                (byte) ((delayTime >>> 16) & 0xff),
                (byte) ((delayTime >>> 24) & 0xff),
                (byte) statusReportingFrequencyId, 0x00,
                (byte) (stateFrequency & 0xff),
                (byte) ((stateFrequency >>> 8) & 0xff),
                (byte) ((stateFrequency >>> 16) & 0xff),
                (byte) ((stateFrequency >>> 24) & 0xff),
                (byte) distanceReportingFrequencyId, 0x00,
                (byte) (distFrequency & 0xff),
                (byte) ((distFrequency >>> 8) & 0xff),
                (byte) ((distFrequency >>> 16) & 0xff),
                (byte) ((distFrequency >>> 24) & 0xff),
                (byte) responseSpeedId, 0x00,
                (byte) (speed & 0xff),
                (byte) ((speed >>> 8) & 0xff),
                (byte) ((speed >>> 16) & 0xff),
                (byte) ((speed >>> 24) & 0xff),
        };
        return buildSendCmd(cmd);
    }

    public static byte[] getReadRadarGeneralParamsCmd() {
        byte[] cmd = new byte[0];
        cmd = buildSendCmd(cmd);

        return cmd;
    }

    /**
     * Combines the replies to the general, gate threshold and SNR reads into one Rd03lParams. Each
     * reply's values start at index 10, after four header bytes, two length bytes, the two
     * command-word bytes and the two status bytes that the ack checks inspect. Returns null if any
     * reply is null or too short. The general reply needs 31 bytes: five four-byte values plus one
     * speed byte. The other two need 74 bytes each, for sixteen four-byte values. The trailer is
     * not checked.
     */
    public static Rd03lParams allParamsRevert(byte[] generalData, byte[] gateThreshold, byte[] snr) {
        if (generalData == null || generalData.length < 10 + 5 * 4 + 1) {
            return null;
        }
        if (gateThreshold == null || gateThreshold.length < 10 + gateCount * 2 * 4) {
            return null;
        }
        if (snr == null || snr.length < 10 + gateCount * 2 * 4) {
            return null;
        }

        Rd03lParams params = new Rd03lParams();

        //(General)
        int index = 10;
        int farthestGate = (generalData[index] & 0xff)
                | (generalData[index + 1] & 0xff) << 8
                | (generalData[index + 2] & 0xff) << 16
                | (generalData[index + 3] & 0xff) << 24;
        // Gate counts are turned back into distance, so gate 4 becomes 4 * 0.7 = 2.8.
        params.farthestRangeGate = (farthestGate * gateResolution);

        index = index + 4;
        int nearestGate = (generalData[index] & 0xff)
                | (generalData[index + 1] & 0xff) << 8
                | (generalData[index + 2] & 0xff) << 16
                | (generalData[index + 3] & 0xff) << 24;
        params.nearestRangeGate = (nearestGate * gateResolution);

        index = index + 4;
        params.unmannedReportTime = (generalData[index] & 0xff)
                | (generalData[index + 1] & 0xff) << 8
                | (generalData[index + 2] & 0xff) << 16
                | (generalData[index + 3] & 0xff) << 24;

        index = index + 4;
        int statusFrequency = (generalData[index] & 0xff)
                | (generalData[index + 1] & 0xff) << 8
                | (generalData[index + 2] & 0xff) << 16
                | (generalData[index + 3] & 0xff) << 24;
        // Frequencies arrive in tenths, so 15 becomes 1.5.
        params.statusReportingFrequency = (statusFrequency * 1.0f / 10);

        index = index + 4;
        int distFrequency = (generalData[index] & 0xff)
                | (generalData[index + 1] & 0xff) << 8
                | (generalData[index + 2] & 0xff) << 16
                | (generalData[index + 3] & 0xff) << 24;
        params.distanceReportingFrequency = (distFrequency * 1.0f / 10);

        index = index + 4;
        // Speed is taken from the single byte at index 30, the last byte the length check covers.
        params.responseSpeed = generalData[index];

        //(Gate Threshold)
        index = 10;
        for (int i = 0; i < gateCount; i++) {
            params.triggerThreshold[i] = (gateThreshold[index] & 0xff)
                    | ((gateThreshold[index + 1] & 0xff) << 8)
                    | ((gateThreshold[index + 2] & 0xff) << 16)
                    | ((gateThreshold[index + 3] & 0xff) << 24);
            index = index + 4;
        }
        for (int i = 0; i < gateCount; i++) {
            params.maintainThreshold[i] = (gateThreshold[index] & 0xff)
                    | ((gateThreshold[index + 1] & 0xff) << 8)
                    | ((gateThreshold[index + 2] & 0xff) << 16)
                    | ((gateThreshold[index + 3] & 0xff) << 24);
            index = index + 4;
        }

        //(SNR)
        index = 10;
        for (int i = 0; i < gateCount; i++) {
            params.triggerThresholdSNR[i] = (snr[index] & 0xff)
                    | ((snr[index + 1] & 0xff) << 8)
                    | ((snr[index + 2] & 0xff) << 16)
                    | ((snr[index + 3] & 0xff) << 24);
            index = index + 4;
        }
        for (int i = 0; i < gateCount; i++) {
            params.maintainThresholdSNR[i] = (snr[index] & 0xff)
                    | ((snr[index + 1] & 0xff) << 8)
                    | ((snr[index + 2] & 0xff) << 16)
                    | ((snr[index + 3] & 0xff) << 24);
            index = index + 4;
        }

        return params;
    }

    /**
     * The payload is 98 bytes: the 0x72 command word, then eight trigger entries at bytes 2..49
     * and eight maintain entries at bytes 50..97. Each entry is a two-byte id and a four-byte
     * little-endian value. For gate 3, the trigger entry starts at 2 + 18 = 20 with id 3, and the
     * maintain entry starts at 20 + 48 = 68 with id 11. Both arrays must hold at least eight
     * values, or the loop throws ArrayIndexOutOfBoundsException; extra values are ignored.
     */
    public static byte[] getSetRadarGateThresholdParamsCmd(int[] triggerGate, int[] maintainGate) {
        byte[] cmd = new byte[98];

        cmd[0] = (byte) setRadarGateThresholdParams;
        cmd[1] = 0x00;

        int index = 2;
        for (int i = 0; i < gateCount; i++) {
            //trigger
            int trigger = triggerGate[i];
            cmd[i * 6 + index + 0] = (byte) ((i + triggerThresholdStart) & 0xff);
            cmd[i * 6 + index + 1] = (byte) (((i + triggerThresholdStart) >>> 8) & 0xff);

            cmd[i * 6 + index + 2] = (byte) (trigger & 0xff);
            cmd[i * 6 + index + 3] = (byte) ((trigger >>> 8) & 0xff);
            cmd[i * 6 + index + 4] = (byte) ((trigger >>> 16) & 0xff);
            cmd[i * 6 + index + 5] = (byte) ((trigger >>> 24) & 0xff);

            //maintain
            int maintain = maintainGate[i];
            cmd[i * 6 + index + 48 + 0] = (byte) ((i + maintainThresholdStart) & 0xff);
            cmd[i * 6 + index + 48 + 1] = (byte) (((i + maintainThresholdStart) >>> 8) & 0xff);

            cmd[i * 6 + index + 48 + 2] = (byte) (maintain & 0xff);
            cmd[i * 6 + index + 48 + 3] = (byte) ((maintain >>> 8) & 0xff);
            cmd[i * 6 + index + 48 + 4] = (byte) ((maintain >>> 16) & 0xff);
            cmd[i * 6 + index + 48 + 5] = (byte) ((maintain >>> 24) & 0xff);
        }

        return buildSendCmd(cmd);
    }

    /**
     * Same layout as the threshold setter but under the 0x74 command word, with trigger SNR ids
     * 0..7 and maintain ids 8..15.
     */
    public static byte[] getSetRadarSNRParamsCmd(int[] triggerSNR, int[] maintainSNR) {
        byte[] cmd = new byte[98];

        cmd[0] = (byte) setRadarSNRParams;
        cmd[1] = 0x00;

        int index = 2;
        for (int i = 0; i < gateCount; i++) {
            //trigger
            int trigger = triggerSNR[i];
            cmd[i * 6 + index + 0] = (byte) ((i + triggerSNRStart) & 0xff);
            cmd[i * 6 + index + 1] = (byte) (((i + triggerSNRStart) >>> 8) & 0xff);

            cmd[i * 6 + index + 2] = (byte) (trigger & 0xff);
            cmd[i * 6 + index + 3] = (byte) ((trigger >>> 8) & 0xff);
            cmd[i * 6 + index + 4] = (byte) ((trigger >>> 16) & 0xff);
            cmd[i * 6 + index + 5] = (byte) ((trigger >>> 24) & 0xff);

            //maintain
            int maintain = maintainSNR[i];
            cmd[i * 6 + index + 48 + 0] = (byte) ((i + maintainSNRStart) & 0xff);
            cmd[i * 6 + index + 48 + 1] = (byte) (((i + maintainSNRStart) >>> 8) & 0xff);

            cmd[i * 6 + index + 48 + 2] = (byte) (maintain & 0xff);
            cmd[i * 6 + index + 48 + 3] = (byte) ((maintain >>> 8) & 0xff);
            cmd[i * 6 + index + 48 + 4] = (byte) ((maintain >>> 16) & 0xff);
            cmd[i * 6 + index + 48 + 5] = (byte) ((maintain >>> 24) & 0xff);
        }

        return buildSendCmd(cmd);
    }

    /**
     * The payload is 34 bytes: the 0x73 command word followed by sixteen two-byte little-endian
     * ids. Trigger ids 0..7 sit at bytes 2..17 and maintain ids 8..15 at bytes 18..33. For i = 0,
     * the loop writes id 0 at byte 2 and id 8 at byte 18.
     */
    public static byte[] getReadRadarGateThresholdParamsCmd() {
        byte[] cmd = new byte[34];

        cmd[0] = (byte) readRadarGateThresholdParams;
        cmd[1] = 0x00;
        int index = 2;
        for (int i = 0; i < gateCount; i++) {
            cmd[index + i * 2 + 0] = (byte) ((i + triggerThresholdStart) & 0xff);
            cmd[index + i * 2 + 1] = (byte) (((i + triggerThresholdStart) >>> 8) & 0xff);

            cmd[index + i * 2 + 16 + 0] = (byte) ((i + maintainThresholdStart) & 0xff);
            // Offset 17 equals 16 + 1, the high byte of the maintain id.
            cmd[index + i * 2 + 17] = (byte) (((i + maintainThresholdStart) >>> 8) & 0xff);
        }
        return buildSendCmd(cmd);
    }

    /**
     * Same id list as the threshold read, sent under the 0x75 command word.
     */
    public static byte[] getReadRadarSNRParamsCmd() {
        byte[] cmd = new byte[34];

        cmd[0] = (byte) readRadarSNRParams;
        cmd[1] = 0x00;
        int index = 2;
        for (int i = 0; i < gateCount; i++) {
            cmd[index + i * 2 + 0] = (byte) ((i + triggerSNRStart) & 0xff);
            cmd[index + i * 2 + 1] = (byte) (((i + triggerSNRStart) >>> 8) & 0xff);

            cmd[index + i * 2 + 16 + 0] = (byte) ((i + maintainSNRStart) & 0xff);
            cmd[index + i * 2 + 17] = (byte) (((i + maintainSNRStart) >>> 8) & 0xff);
        }

        return buildSendCmd(cmd);
    }

    /**
     * A reply counts as success when its command word at data[6..7], read little-endian, equals
     * the sent command plus 0x0100, and both status bytes data[8] and data[9] are zero. Here
     * 0x0100 + 0xFF = 0x01FF, so data[6] must be 0xFF and data[7] must be 0x01. Null input, or
     * fewer than ten bytes, fails.
     */
    public static boolean isEnableEditCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 10
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + enableEdit)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isDisableEditCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 10
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + disableEdit)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isFactoryResetCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 10
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + factoryReset)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isRebootCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 10
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + reboot)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Same test as the edit, reset and reboot checks, but these replies must be at least 14 bytes
     * long. For this one, data[6] must be 0x70 and data[7] must be 0x01.
     */
    public static boolean isSetRadarGeneralParamsCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 14
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + setRadarGeneralParams)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isReadRadarGeneralParamsCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 14
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + readRadarGeneralParams)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isSetRadarGateThresholdParamsCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 14
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + setRadarGateThresholdParams)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isReadRadarGateThresholdParamsCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 14
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + readRadarGateThresholdParams)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isSetRadarSNRParamsCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 14
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + setRadarSNRParams)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isReadRadarSNRParamsCmdAckSuccess(byte[] data) {
        if (data != null && data.length >= 14
                && (((data[7] & 0xff) << 8 | (data[6] & 0xff)) == (ackCmd + readRadarSNRParams)
                && data[8] == 0 && data[9] == 0)) {
            return true;
        }
        return false;
    }

}
