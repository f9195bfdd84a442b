/*
 * Builds command frames for the Rd01 radar, checks their acknowledgements and decodes its report
 * and parameter frames. buildSendCmd wraps each command body in an FD FC FB FA header, a
 * little-endian 2-byte length and an 04 03 02 01 tail. Every ack check requires at least 10 bytes,
 * a little-endian word at bytes 6..7 equal to the command code OR 0x0100, and a zero status at
 * bytes 8..9. Report frames, marked F4 F3 F2 F1 and F8 F7 F6 F5, become Rd01ReportingData, and a
 * 38-byte parameter frame becomes Rd01Params.
 */
package com.quaverel.radarsdk.rd01;

/**
 * Rd01雷达指令
 */
public class Rd01CmdUtils {
    private final static int reboot = 0xB0;// get重启雷达指令
    private final static int factoryReset = 0xB1;// get恢复出厂设置
    private final static int setSensitivity = 0x64;// set设置灵敏度
    private final static byte setMaxRangeAndUnmanned = 0x60;// set设置最大检测距离与无人时长
    private final static int readRadarData = 0x61;// get读取雷达数据
    private final static int openEngineeringMode = 0x62; //set 打开工程模式
    private final static int closeEngineeringMode = 0x63; //set 关闭工程模式
    /**
     * ORed into a command code to form its ack code. For example, reboot 0xB0 becomes 0x01B0,
     * which arrives as bytes B0 01 at positions 6 and 7.
     */
    private final static int ackCmd = 0x0100;
    private final static int enableEdit = 0xff; // 打开参数修改
    private final static int disableEdit = 0xfe; // 关闭参数修改

    private static final String TAG = "";

    /**
     * The frame adds 10 bytes to the body: 4 header, 2 length and 4 tail. cmd must be non-null.
     */
    public static byte[] buildSendCmd(byte[] cmd) {
        byte[] sendCmd = new byte[10 + cmd.length];
        // cmd start
        sendCmd[0] = (byte) 0xFD;
        sendCmd[1] = (byte) 0xFC;
        sendCmd[2] = (byte) 0xFB;
        sendCmd[3] = (byte) 0xFA;
        // The body length is stored little-endian. For example, a 4-byte body gives 04 00 and a
        // 14-byte frame.
        sendCmd[4] = (byte) (cmd.length & 0xff);
        sendCmd[5] = (byte) (cmd.length >>> 8 & 0xff);
        System.arraycopy(cmd, 0, sendCmd, 6, cmd.length);
        // cmd end
        sendCmd[6 + cmd.length] = (byte) 0x04;
        sendCmd[7 + cmd.length] = (byte) 0x03;
        sendCmd[8 + cmd.length] = (byte) 0x02;
        sendCmd[9 + cmd.length] = (byte) 0x01;
        return sendCmd;
    }

    // get 重启雷达指令
    public static byte[] getRebootCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的重启雷达指令
     *
     * @return
     */
    public static boolean isRebootCmdAckSuccess(byte[] ack) {
        // Bytes 6..7 are read low byte first, so the two-byte code is compared in the same byte
        // order buildSendCmd uses for lengths.
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (reboot | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    // get 恢复出厂设置
    public static byte[] getFactoryResetCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的恢复出厂设置指令
     *
     * @return
     */
    public static boolean isFactoryResetCmdAckSuccess(byte[] ack) {
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (factoryReset | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    // set 灵敏度
    public static byte[] getSetSensitivityCmd(byte gate, byte motionSensitivityValue, byte staticSensitivityValue) {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的灵敏度指令
     *
     * @return
     */
    public static boolean isSetSensitivityCmdAckSuccess(byte[] ack) {
        // Ack code 0x0164.
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (setSensitivity | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    // set 最大检测距离与无人时长
    public static byte[] getSetMaxRangeGateAndUnmannedDurationCmd(byte maxDistanceGate, int unmannedDuration) {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的最大检测距离与无人时长指令
     *
     * @return
     */
    public static boolean isSetMaxRangeGateAndUnmannedDurationCmdAckSuccess(byte[] ack) {
        // setMaxRangeAndUnmanned is a byte but is promoted to int before the OR, giving ack code
        // 0x0160.
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (setMaxRangeAndUnmanned | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    // get 读取雷达数据
    public static byte[] getReadRadarDataCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的有效的读取雷达数据指令为
     *
     * @return
     */
    public static boolean isReadRadarDataCmdAckSuccess(byte[] ack) {
        // Ack code 0x0161.
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (readRadarData | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    // set 进入工程模式
    public static byte[] getOpenEngineeringModeCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的有效的进入工程模式指令
     *
     * @return
     */
    public static boolean isOpenEngineeringModeCmdAckSuccess(byte[] ack) {
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (openEngineeringMode | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    // set 关闭工程模式
    public static byte[] getCloseEngineeringModeCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的关闭工程模式指令
     *
     * @return
     */
    public static boolean isCloseEngineeringModeCmdAckSuccess(byte[] ack) {
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (closeEngineeringMode | ackCmd)
                && ack[8] == 0
                && ack[9] == 0;
    }

    //上报指令类型
    public static boolean isReportingData(byte[] data){
        // Only the four marker bytes at each end are checked, not the length field. Eight bytes is
        // the smallest frame, with nothing between the markers.
        return null != data && data.length >= 8
                && (byte) 0xF4 == data[0]
                && (byte) 0xF3 == data[1]
                && (byte) 0xF2 == data[2]
                && (byte) 0xF1 == data[3]
                && (byte) 0xF8 == data[data.length - 4]
                && (byte) 0xF7 == data[data.length - 3]
                && (byte) 0xF6 == data[data.length - 2]
                && (byte) 0xF5 == data[data.length - 1];
    }

    //解析上报数据
    public static Rd01ReportingData reportingDataRevert(byte[] data){
        if(data != null && data.length >= 9) {
            // The declared length comes from bytes 4..5, little-endian.
            int validDataLength = 0, dataLength = (data[4] & 255) | (data[5] & 255) << 8; //数据长度
            // The byte just before the tail must be 0x00, otherwise the frame is rejected. The
            // copied data length is the declared length minus 4, so a declared length of 13 yields
            // 9 bytes.
            if (data[data.length - 5] == 0x00)
                validDataLength = dataLength - 4;
            else
                return null;
            // At least 9 bytes are needed for the fixed target fields. The upper bound keeps the
            // copy starting at offset 8 inside the array.
            if (validDataLength < 9 || validDataLength > data.length - 8)
                return null;
            //分离数据
            byte[] tempMessage = new byte[validDataLength];
            System.arraycopy(data, 8, tempMessage, 0, validDataLength);
            Rd01ReportingData rd01ReportingData = new Rd01ReportingData();
            rd01ReportingData.targetState = tempMessage[0];
            // Distances are 16-bit little-endian and energies are one unsigned byte, so bytes 1..3
            // = 2C 01 50 give distance 300 and energy 80.
            rd01ReportingData.motionTargetDistance = (tempMessage[1] & 0xff) | (tempMessage[2] & 0xff) << 8;
            rd01ReportingData.motionTargetEnergy = (tempMessage[3] & 0xff);
            rd01ReportingData.staticTargetDistance = (tempMessage[4] & 0xff) | (tempMessage[5] & 0xff) << 8;
            rd01ReportingData.staticTargetEnergy = (tempMessage[6] & 0xff);
            rd01ReportingData.detectionDistance = (tempMessage[7] & 0xff) | (tempMessage[8] & 0xff) << 8;
            // Type is byte 6 of the frame. Every type gets the fixed fields, but only type 0x01
            // also gets the gate energy arrays; for other types they stay null.
            rd01ReportingData.type = data[6];
            if (data[6] == 0x01) {
                if (tempMessage.length < 11)
                    return null;
                int motionGate = (tempMessage[9] & 0xff);
                int staticGate = (tempMessage[10] & 0xff);
                // Bytes 9 and 10 hold the highest gate number, so the counts are one more. For
                // example, 8 and 8 give 9 gates each, which needs 11 + 9 + 9 = 29 data bytes.
                motionGate = motionGate + 1;
                staticGate = staticGate + 1;
                // Rejects frames whose gate energies would run past the copied data.
                if (11 + motionGate + staticGate > tempMessage.length)
                    return null;
                byte[] motionGateEnergy = new byte[motionGate];
                byte[] staticGateEnergy = new byte[staticGate];
                System.arraycopy(tempMessage, 11, motionGateEnergy, 0, motionGate);
                System.arraycopy(tempMessage, 11 + motionGate, staticGateEnergy, 0, staticGate);
                rd01ReportingData.motionGateEnergy = motionGateEnergy;
                rd01ReportingData.staticGateEnergy = staticGateEnergy;
            }
            return rd01ReportingData;
        }
        return null;
    }


    //解析参数
    public static Rd01Params paramsRevert(byte[] data) {
        // Only the total length is checked, not header or ack bytes. The offsets below assume that
        // 38-byte layout.
        if(data != null && data.length == 38){
            Rd01Params params = new Rd01Params();
            // Byte 11 is the highest gate number, so gateCount is one more.
            params.gateCount = (data[11] & 255) + 1;
            params.motionMaxRangeGate = (data[12] & 255);
            params.staticMaxRangeGate = (data[13] & 255);
            // Nine motion sensitivities from bytes 14..22 and nine static ones from bytes 23..31
            // are copied into the preallocated 9-byte arrays.
            System.arraycopy(data, 14, params.motionSensitivity, 0, 9);
            System.arraycopy(data, 23, params.staticSensitivity, 0, 9);
            // Bytes 32..33, little-endian.
            params.unmannedDuration = (data[data.length - 6] & 255) | (data[data.length - 5] & 255) << 8;
            return params;
        }
        return null;
    }


    //获取 打开参数修改指令
    public static byte[] getEnableEditCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    /**
     * 判断是否为有效的打开参数修改指令
     */
    public static boolean isEnableEditCmdAckSuccess(byte[] ack){
        // Ack codes are 0x01FF here and 0x01FE for disabling editing.
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (enableEdit | ackCmd)
                    && ack[8] == 0 && ack[9] == 0;
    }

    // 获取 关闭参数修改指令
    public static byte[] getDisableEditCmd() {
        byte[] cmd = new byte[]{};
        return buildSendCmd(cmd);
    }

    //判断是否为有效的关闭修改指令
    public static boolean isDisableEditCmdAckSuccess(byte[] ack){
        return null != ack && ack.length >= 10
                && ((ack[7] & 0xff) << 8 | (ack[6] & 0xff)) == (disableEdit | ackCmd)
                    && ack[8] == 0 && ack[9] == 0;
    }

}
