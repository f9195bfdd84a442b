/*
 * Builds outgoing command frames for the device and classifies and decodes the frames it sends
 * back. Each getXxxCmd method makes a payload and passes it to buildSendCmd, which adds a fixed
 * four-byte header, a two-byte little-endian length and a fixed four-byte tail. Incoming bytes go
 * down one of three paths. The isXxxAckSuccess methods compare the command word at bytes 6–7
 * through isAckCmdSuccess. isReportingData checks the 0xAA/0x55 markers and reportingDataRevert
 * then decodes the report. readAlgorithmParameters unpacks a parameter block into
 * Rd03eRangingAlgorithmParams. All members are static and no state is shared between calls.
 */
package com.quaverel.radarsdk.rd03eranging;

public class Rd03eRangingCmdUtils {
    private final static String TAG = "Rd03eRangingCmdUtils";

    // 参数ID
    private final static int maxMovingDistanceID = 0;
    private final static int minMovingDistanceID = 1;
    private final static int maxInchingDistanceID = 2;
    private final static int minInchingDistanceID = 3;
    private final static int unmannedDurationID = 4;

    private final static int proximalMovingNoiseCoefficientID = 0;
    private final static int distalMovingNoiseCoefficientID = 1;
    private final static int proximalInchingNoiseCoefficientID = 2;
    private final static int distalInchingNoiseCoefficientID = 3;

    private final static int movingClutterSuppressionCoefficientID = 0;
    private final static int inchingClutterSuppressionCoefficientID = 1;

    private final static int movementSlidingWindowLengthID = 0;
    private final static int inchingSlidingWindowLengthID = 1;

    private final static int abFilterCoefficient1ID = 0;
    private final static int abFilterCoefficient2ID = 1;
    private final static int abFilterCoefficient3ID = 2;
    private final static int abFilterCoefficient4ID = 3;

    private final static int distanceCalibrationParametersID = 0;

    // 命令
    private final static int disableEdit = 0xFE;
    private final static int enableEdit = 0xFF;
    private final static int reboot = 0xB0;
    private final static int factoryReset = 0xB1;
    /**
     * Added to a command code to form the command word expected in its reply, so the reply's high
     * byte becomes 0x01; for example reboot 0xB0 becomes 0x1B0.
     */
    private final static int ackCmd = 0x100;

    /**
     * Command codes; the acknowledgement checks below combine each one with ackCmd.
     */
    private final static int setDistanceAndUnmannedDuration = 0x67;
    private final static int setBottomNoiseCoefficient = 0x68;
    private final static int setClutterSuppressionCoefficient = 0x69;
    private final static int setSlidingWindowLength = 0x70;
    private final static int setABFilterCoefficient = 0x71;
    private final static int setDistanceCalibrationParameters = 0x72;
    private final static int readAlgorithmParameters = 0x73;

    /**
     * Frame layout is header at 0–3, length at 4–5, payload from 6, then the tail in the last four
     * bytes. For a 3-byte payload the result is 13 bytes, with length bytes 0x03 0x00, payload at
     * 6–8 and tail at 9–12. cmd must not be null, since its length is read at once.
     */
    public static byte[] buildSendCmd(byte[] cmd) {
        byte[] cmdData = null;
        int i = 0;

        // The extra 10 bytes are the 4 header bytes, the 2 length bytes and the 4 tail bytes.
        cmdData = new byte[10 + cmd.length];

        // 头
        cmdData[0] = (byte)0xFD;
        cmdData[1] = (byte)0xFC;
        cmdData[2] = (byte)0xFB;
        cmdData[3] = (byte)0xFA;

        // 数据长度
        cmdData[4] = (byte)( cmd.length & 0xFF);
        cmdData[5] = (byte)((cmd.length >>> 8) & 0xFF);

        // 添加数据
        System.arraycopy(cmd, 0, cmdData, 6, cmd.length);

        // 尾
        i = cmdData.length - 4;
        cmdData[i++] = 0x04;
        cmdData[i++] = 0x03;
        cmdData[i++] = 0x02;
        cmdData[i ] = 0x01;

        return cmdData;
    }

    // 关闭配置命令
    public static byte[] getDisableEditCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 打开配置命令
    public static byte[] getEnableEditCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 重启模组
    public static byte[] getRebootCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置
    public static byte[] getFactoryResetCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置标称视距与无人时长
    public static byte[] getSetDistanceAndUnmannedDurationCmd(int maxMovingDistance, int minMovingDistance,
                                                              int maxInchingDistance, int minInchingDistance,
                                                              int unmannedDuration) {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置标称视距与无人时长
    public static byte[] getFactoryResetDistanceAndUnmannedDurationCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置底噪系数
    public static byte[] getSetNoiseCoefficientCmd(float proximalMovingNoiseCoefficient, float distalMovingNoiseCoefficient,
                                                   float proximalInchingNoiseCoefficient, float distalInchingNoiseCoefficient) {

        // 将浮点数转换为int位模式
        int int1 = Float.floatToIntBits(proximalMovingNoiseCoefficient);
        int int2 = Float.floatToIntBits(distalMovingNoiseCoefficient);
        int int3 = Float.floatToIntBits(proximalInchingNoiseCoefficient);
        int int4 = Float.floatToIntBits(distalInchingNoiseCoefficient);

        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置底噪系数
    public static byte[] getFactoryResetBottomNoiseCoefficientCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置杂波抑制系数
    public static byte[] getSetClutterSuppressionCoefficientCmd(int movingClutterSuppressionCoefficient,
                                                                int inchingClutterSuppressionCoefficient) {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置杂波抑制系数
    public static byte[] getFactoryResetClutterSuppressionCoefficientCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置有人窗滑窗长度
    public static byte[] getSetSlidingWindowLengthCmd(int movingSlidingWindowLength,
                                                      int inchingSlidingWindowLength) {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置有人窗滑窗长度
    public static byte[] getFactoryResetSlidingWindowLengthCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置AB滤波系数
    public static byte[] getSetABFilterCoefficientCmd(float abFilterCoefficient1, float abFilterCoefficient2,
                                                      float abFilterCoefficient3, float abFilterCoefficient4) {

        // 将浮点数转换为int位模式
        int int1 = Float.floatToIntBits(abFilterCoefficient1);
        int int2 = Float.floatToIntBits(abFilterCoefficient2);
        int int3 = Float.floatToIntBits(abFilterCoefficient3);
        int int4 = Float.floatToIntBits(abFilterCoefficient4);

        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置AB滤波系数
    public static byte[] getFactoryResetABFilterCoefficientCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置距离校准参数
    public static byte[] getSetDistanceCalibrationParametersCmd(int distanceCalibrationParameter) {


        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 恢复出厂设置距离校准参数
    public static byte[] getFactoryResetDistanceCalibrationParametersCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 读取算法参数
    public static byte[] getReadAlgorithmParametersCmd() {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }


    // 设置最大移动距离和最小移动距离
    public static byte[] getSetRangeOfMovingCmd(int maxMovingDistance, int minMovingDistance) {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置挪动最大距离和最小距离
    public static byte[] getSetRangeOfInchingCmd(int maxInchingDistance, int minInchingDistance) {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 设置无人时长
    public static byte[] getSetUnmannedDurationCmd(int unmannedDuration) {
        byte[] cmd = {
        };

        return buildSendCmd(cmd);
    }

    // 检测命令应答是否成功（第6、7字节为应答命令字）
    private static boolean isAckCmdSuccess(int cmdId, byte[] data, int minLength) {
        if (null == data ||
                minLength > data.length
        ) {
            return false;
        }

        // For example, bytes 0xB0 0x01 at positions 6–7 give 0x01B0, which matches reboot +
        // ackCmd.
        if (cmdId != ((data[6] & 0xFF) | (((int)(data[7] & 0xFF))<<8))) {
            return false;
        } else {
            return true;
        }
    }

    // 检测重启命令应答是否成功
    public static boolean isRebootCmdAckSuccess(byte[] data) {
        // Expects 0xB0 0x01 at bytes 6–7 in a reply of at least 10 bytes.
        return isAckCmdSuccess(reboot + ackCmd, data, 10);
    }

    // 检测恢复出厂设置命令应答是否成功
    public static boolean isFactoryResetCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(factoryReset + ackCmd, data, 10);
    }

    // 检测禁止配置命令应答是否成功
    public static boolean isDisableEditCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(disableEdit + ackCmd, data, 10);
    }

    // 检测允许配置指令应答是否成功
    public static boolean isEnableEditCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(enableEdit + ackCmd, data, 10);
    }

    // 设置杂波抑制系数指令应答
    public static boolean isSetClutterSuppressionCoefficientCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(setClutterSuppressionCoefficient + ackCmd, data, 10);
    }

    // 设置底噪系数指令应答
    public static boolean isSetNoiseCoefficientCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(setBottomNoiseCoefficient + ackCmd, data, 10);
    }

    // 设置标称视距与无人时长指令应答
    public static boolean isSetDistanceAndUnmannedDurationCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(setDistanceAndUnmannedDuration + ackCmd, data, 10);
    }

    // 设置有人窗滑窗长度指令应答
    public static boolean isSetSlidingWindowLengthCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(setSlidingWindowLength + ackCmd, data, 10);
    }

    // 读取算法参数指令应答
    public static boolean isReadAlgorithmParametersCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(readAlgorithmParameters + ackCmd, data, 10);
    }

    // 设置距离校准参数指令应答
    public static boolean isSetDistanceCalibrationParametersAckSuccess(byte[] data) {
        // This check needs at least 14 bytes, so a 10–13 byte reply fails even when its command
        // word matches.
        return isAckCmdSuccess(setDistanceCalibrationParameters + ackCmd, data, 14);
    }

    // 设置AB滤波系数指令应答
    public static boolean isSetABFilterCoefficientCmdAckSuccess(byte[] data) {
        return isAckCmdSuccess(setABFilterCoefficient + ackCmd, data, 10);
    }




    // 是否上报数据
    public static boolean isReportingData(byte[] data) {
        // Four bytes is the shortest input where the leading and trailing marker pairs do not
        // overlap.
        if (null == data ||
                4 > data.length
        ) {
            return false;
        }

        if ((byte)0xAA == data[0] &&
                (byte)0xAA == data[1] &&
                (byte)0x55 == data[data.length-2] &&
                (byte)0x55 == data[data.length-1]
        ) {
            return true;
        } else {
            return false;
        }
    }

    // 数据逆运算 解析
    public static Rd03eRangingReportingData reportingDataRevert(byte[] data) {
        Rd03eRangingReportingData reportingData = null;
        int i = 0;

        if (null == data ||
                7 > data.length
        ) {
            return null;
        }

        reportingData = new Rd03eRangingReportingData();
        // Skips the two leading 0xAA marker bytes.
        i = 2;
        // Kept as the raw signed Java byte, so values above 0x7F read as negative.
        reportingData.state = (byte)data[i++];
        // The distance is unsigned 16-bit little-endian from bytes 3–4; for example 0x34 0x12
        // gives 0x1234 = 4660.
        reportingData.distance = (int)(((data[i++] & 0xFF)) | ((data[i++] & 0xFF)<<8));


        return reportingData;
    }

    //  读取算法参数数据 解析
    public static Rd03eRangingAlgorithmParams readAlgorithmParameters(byte[] data) {
        Rd03eRangingAlgorithmParams rangingAlgorithmParams = null;
        int i = 0;

        if (null == data ||
                64 > data.length
        ) {
            return null;
        }

        rangingAlgorithmParams = new Rd03eRangingAlgorithmParams();
        // The first ten bytes are skipped; the parameter fields begin at offset 10.
        i = 10;

        // Five unsigned 16-bit little-endian values occupy bytes 10–19, each in the range 0–65535.
        rangingAlgorithmParams.maxMovingDistance = (int)((data[i++]&0xFF) | ((data[i++]&0xFF)<<8));
        rangingAlgorithmParams.minMovingDistance = (int)((data[i++]&0xFF) | ((data[i++]&0xFF)<<8));
        rangingAlgorithmParams.maxInchingDistance = (int)((data[i++]&0xFF) | ((data[i++]&0xFF)<<8));
        rangingAlgorithmParams.minInchingDistance = (int)((data[i++]&0xFF) | ((data[i++]&0xFF)<<8));
        rangingAlgorithmParams.unmannedWaitingTime = (int)((data[i++]&0xFF) | ((data[i++]&0xFF)<<8));

        // Four noise floats occupy bytes 20–35. Each is rebuilt as a little-endian 32-bit bit
        // pattern and converted with Float.intBitsToFloat, the inverse of the Float.floatToIntBits
        // calls in the set methods.
        int intBits1 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.proximalMovingNoiseCoefficient = Float.intBitsToFloat(intBits1);

        // 第二个四字节
        int intBits2 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.distalMovingNoiseCoefficient = Float.intBitsToFloat(intBits2);

        // 第三个四字节
        int intBits3 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.proximalInchingNoiseCoefficient = Float.intBitsToFloat(intBits3);

        // 第四个四字节
        int intBits4 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.distalInchingNoiseCoefficient = Float.intBitsToFloat(intBits4);



        // Four single unsigned bytes at 36–39, each in the range 0–255.
        rangingAlgorithmParams.movingClutterSuppressionCoefficient = (int)(data[i++] & 0xFF);
        rangingAlgorithmParams.inchingClutterSuppressionCoefficient = (int)(data[i++] & 0xFF);
        rangingAlgorithmParams.movingSlidingWindowLength = (int)(data[i++] & 0xFF);
        rangingAlgorithmParams.inchingSlidingWindowLength = (int)(data[i++] & 0xFF);

        // 第一个四字节
        int intBits5 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.abFilterCoefficient1 = Float.intBitsToFloat(intBits5);

        // 第二个四字节
        int intBits6 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.abFilterCoefficient2 = Float.intBitsToFloat(intBits6);

        // 第三个四字节
        int intBits7 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.abFilterCoefficient3 = Float.intBitsToFloat(intBits7);

        // 第四个四字节
        int intBits8 = (int)((data[i++] & 0xFF) |
                ((data[i++] & 0xFF) << 8) |
                ((data[i++] & 0xFF) << 16) |
                ((data[i++] & 0xFF) << 24));
        rangingAlgorithmParams.abFilterCoefficient4 = Float.intBitsToFloat(intBits8);



        // A signed 32-bit little-endian value at bytes 56–59; a top byte of 0x80 or more gives a
        // negative number. Reading stops at index 59, so the last four bytes of a 64-byte buffer
        // are never read.
        rangingAlgorithmParams.distanceCalibrationParameter = (int)(((data[i++]&0xFF) |
                                                                    ((data[i++]&0xFF) << 8) |
                                                                    ((data[i++]&0xFF) << 16) |
                                                                    ((data[i++]&0xFF) << 24)));


        return rangingAlgorithmParams;
    }
}
