/*
 * Builds byte frames for configuring the radar and interprets its replies. Every outgoing command
 * goes through buildSendCmd, which wraps a payload in a fixed header, a 2-byte length and a fixed
 * tail. Each payload starts with a 2-byte little-endian command word, followed by per-command
 * data. The is...AckSuccess methods read replies at matching offsets: the command word at bytes
 * 6-7 (the request command OR 0x100), the status at bytes 8-9, and data from byte 10.
 * allParamsRevert turns three read replies into an Rd03lV2Params, scaling gates by
 * Rd03lV2Params.GATE_RESOLUTION, while isReportingData and reportingDataRevert handle presence
 * reports that arrive in two frame shapes.
 */
package com.quaverel.radarsdk.rd03lv2;

public class Rd03lV2CmdUtils {

    private static final String TAG = "";

    /**
     * 波门数量
     */
    private static final int gateCount = 16;

    /**
     * 波门分辨率
     */
    private static final float gateResolution = Rd03lV2Params.GATE_RESOLUTION;

    /**
     * 使能配置命令
     */
    private static final int enableEdit = 0xFF;
    /**
     * 禁用配置命令
     */
    private static final int disableEdit = 0xFE;
    /**
     * 设备重启命令
     */
    private static final int reboot = 0xB0;
    /**
     * 设备恢复出厂
     */
    private static final int factoryReset = 0xB1;
    /**
     * 读取雷达通用参数
     */
    private static final int readRadarGeneralParams = 0x71;
    /**
     * 设定雷达通用参数
     */
    private static final int setRadarGeneralParams = 0x70;
    /**
     * 设定雷达最大距离门
     */
    public static final int farthestDistanceGateId = 5;
    /**
     * 设定雷达最小距离门
     */
    public static final int nearestDistanceGateId = 10;
    /**
     * 设定雷达无人时间
     */
    public static final int unmannedDelayTimeId = 6;
    /**
     * 设定存在状态 上报频率
     */
    public static final int statusReportingFrequencyId = 2;
    /**
     * 设定存在距离 上报频率
     */
    public static final int distanceReportingFrequencyId = 12;
    /**
     * 设定响应速度
     */
    public static final int responseSpeedId = 11;
    /**
     * 读取雷达波门阈值参数
     */
    private static final int readRadarGateThresholdParams = 0x73;
    /**
     * 设定雷达波门阈值参数
     */
    private static final int setRadarGateThresholdParams = 0x72;
    /**
     * 读取SNR触发、维持参数
     */
    private static final int readRadarSNRParams = 0x77;
    /**
     * 设定SNR触发、维持参数
     */
    private static final int setRadarSNRParams = 0x76;
    /**
     * 应答命令
     */
    private static final int ackCmd = 0x100;


    private static final int triggerThresholdStart = 0;
    private static final int maintainSNRStart = 0;
    private static final int triggerSNRStart = 0;
    private static final int maintainThresholdStart = 0;

    /**
     * 构造待发送的命令 (命令头 + 命令长度 + 命令内容 + 命令尾)
     */
    public static byte[] buildSendCmd(byte[] params) {
        // Frame size is 4 header bytes, 2 length bytes, the payload and 4 tail bytes; for example,
        // the 4-byte enable-edit payload gives a 14-byte frame.
        byte[] res = new byte[4 + 2 + params.length + 4];
        int resIndex = 0;
        //命令头
        res[resIndex++] = (byte) 0xFD;
        res[resIndex++] = (byte) 0xFC;
        res[resIndex++] = (byte) 0xFB;
        res[resIndex++] = (byte) 0xFA;
        //命令长度
        res[resIndex++] = (byte) (params.length & 0xFF);
        // The length goes out little-endian, low byte first, so only its low 16 bits are kept; a
        // 34-byte payload is written as 22 00.
        res[resIndex++] = (byte) ((params.length >>> 8) & 0xFF);
        //命令内容
        System.arraycopy(params, 0, res, resIndex, params.length);
        resIndex += params.length;
        //命令尾
        res[resIndex++] = 0x04;
        res[resIndex++] = 0x03;
        res[resIndex++] = 0x02;
        // This last write does not advance resIndex because it fills the final slot, res.length -
        // 1.
        res[resIndex] = 0x01;
        return res;
    }

    /**
     * 获取 --- 使能配置命令 --- 的字节数组
     */
    public static byte[] getEnableEditCmd() {
        // The payload is command word 0x00FF sent as FF 00, followed by a 2-byte value 0x0001 sent
        // as 01 00; the disable, reboot and factory-reset commands send only their command word.
        byte[] cmdParam = {(byte) (enableEdit & 0xFF), (enableEdit >>> 8) & 0xFF, 0x01, 0x00};
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 禁用配置命令 --- 的字节数组
     */
    public static byte[] getDisableEditCmd() {
        // With a bare 2-byte command word the frame is 12 bytes long.
        byte[] cmdParam = {(byte) (disableEdit & 0xFF), (disableEdit >>> 8) & 0xFF};
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 设备重启命令 --- 的字节数组
     */
    public static byte[] getRebootCmd() {
        byte[] cmdParam = {(byte) (reboot & 0xFF), (reboot >>> 8) & 0xFF};
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 设备恢复出厂命令 --- 的字节数组
     */
    public static byte[] getFactoryResetCmd() {
        byte[] cmdParam = {(byte) (factoryReset & 0xFF), (factoryReset >>> 8) & 0xFF};
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 获取雷达通用参数命令 --- 的字节数组
     */
    public static byte[] getReadRadarGeneralParamsCmd() {
        // The command word is followed by six 2-byte parameter IDs. allParamsRevert assumes the
        // reply values come in this same order: farthest gate, nearest gate, unmanned time, status
        // frequency, distance frequency, response speed.
        byte[] cmdParam = {
                readRadarGeneralParams & 0xFF, (readRadarGeneralParams >>> 8) & 0xFF,
                farthestDistanceGateId, 0x00,
                nearestDistanceGateId, 0x00,
                unmannedDelayTimeId, 0x00,
                statusReportingFrequencyId, 0x00,
                distanceReportingFrequencyId, 0x00,
                responseSpeedId, 0x00
        };
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 设定雷达通用参数命令 --- 的字节数组
     * 距离门参数只发送低字节
     * @param farthestGate    最大距离门
     * @param nearestGate     最小距离门
     * @param unmannedTime    无人时间
     * @param statusFrequence 存在状态上报频率
     * @param distanceFrequence 存在距离上报频率
     * @param responseSpeed   响应速度
     */
    public static byte[] getSetRadarGeneralParamsCmd(float farthestGate, float nearestGate, int unmannedTime, float statusFrequence, float distanceFrequence, int responseSpeed) {
        // Rounded to the nearest gate: float % gives ~0.7 at exact multiples (2.1 m), and a read-back
        // 13 * 0.7f = 9.099999 m must stay gate 13.
        float farthestDistanceGateParam = Math.round(farthestGate / gateResolution);
        // Distances become gate counts by dividing by 0.7 and rounding; for example, 3.0 m gives
        // 4.29, which becomes gate 4, and 1.0 m gives 1.43, which becomes gate 1.
        float nearestDistanceGateParam = Math.round(nearestGate / gateResolution);
        // Frequencies go out in tenths, truncated toward zero: 0.5 becomes 5 and 1.25 becomes 12.
        int statusReportingFrequencyParam = (int) (statusFrequence * 10);
        int distanceReportingFrequencyParam = (int) (distanceFrequence * 10);
        // Each entry is a 2-byte ID plus a 4-byte little-endian value, so the payload is 2 + 6 × 6
        // = 38 bytes. Gate values send only their low byte, padded with three zero bytes, so a
        // gate above 255 wraps (256 becomes 0).
        byte[] cmdParam = {
                setRadarGeneralParams & 0xFF, (setRadarGeneralParams >>> 8) & 0xFF,
                farthestDistanceGateId, 0x00,
                (byte) ((int) farthestDistanceGateParam & 0xFF), 0x00, 0x00, 0x00,
                nearestDistanceGateId, 0x00,
                (byte) ((int) nearestDistanceGateParam & 0xFF), 0x00, 0x00, 0x00,
                unmannedDelayTimeId, 0x00,
                (byte) (unmannedTime & 0xFF), (byte) (unmannedTime >>> 8), (byte) (unmannedTime >>> 16), (byte) (unmannedTime >>> 24),
                statusReportingFrequencyId, 0x00,
                (byte) (statusReportingFrequencyParam & 0xFF), (byte) (statusReportingFrequencyParam >>> 8), (byte) (statusReportingFrequencyParam >>> 16), (byte) (statusReportingFrequencyParam >>> 24),
                distanceReportingFrequencyId, 0x00,
                (byte) (distanceReportingFrequencyParam & 0xFF), (byte) (distanceReportingFrequencyParam >>> 8), (byte) (distanceReportingFrequencyParam >>> 16), (byte) (distanceReportingFrequencyParam >>> 24),
                responseSpeedId, 0x00,
                (byte) (responseSpeed & 0xFF), (byte) (responseSpeed >>> 8), (byte) (responseSpeed >>> 16), (byte) (responseSpeed >>> 24)
        };
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 读取雷达波门阈值参数命令 --- 的字节数组
     */
    public static byte[] getReadRadarGateThresholdParamsCmd() {
        // The payload is the command word plus the 16 gate indices 0..15, each as 2 little-endian
        // bytes: 2 + 16 × 2 = 34 bytes.
        byte[] cmdParam = new byte[2 + gateCount * 2];
        int cmdIndex = 0;
        cmdParam[cmdIndex++] = readRadarGateThresholdParams & 0xFF;
        cmdParam[cmdIndex++] = (readRadarGateThresholdParams >>> 8) & 0xFF;
        for (int i = 0; i < gateCount; i++) {
            cmdParam[cmdIndex++] = (byte) (i & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((i >>> 8) & 0xFF);
        }
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 设定雷达波门阈值参数命令 --- 的字节数组
     *
     * @param gateEnergyThreshold
     *         int[16]
     *         index:距离门 vale:能量阈值 如{...[255], [256], [257], [258], [259], [260], ...}
     */
    public static byte[] getSetRadarGateThresholdParamsCmd(int[] gateEnergyThreshold) {
        // Each of the 16 gates gets its 2-byte index and a 4-byte little-endian threshold, giving
        // 2 + 16 × 6 = 98 bytes. The array needs at least 16 entries or indexing throws
        // ArrayIndexOutOfBoundsException, and entries past index 15 are ignored.
        byte[] cmdParam = new byte[2 + gateCount * (2 + 4)];
        int cmdIndex = 0;
        cmdParam[cmdIndex++] = setRadarGateThresholdParams & 0xFF;
        cmdParam[cmdIndex++] = (setRadarGateThresholdParams >>> 8) & 0xFF;
        for (int i = 0; i < gateCount; i++) {
            int energyTmp = gateEnergyThreshold[i];
            cmdParam[cmdIndex++] = (byte) (i & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((i >>> 8) & 0xFF);
            // Negative thresholds go out in two's complement; for example, -1 is written as FF FF
            // FF FF.
            cmdParam[cmdIndex++] = (byte) (energyTmp & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((energyTmp >>> 8) & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((energyTmp >>> 16) & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((energyTmp >>> 24) & 0xFF);
        }
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 设定SNR触发、维持参数命令 (逐波门) --- 的字节数组
     *
     * @param gateEnergyThreshold
     *         int[16]
     *         index:距离门 vale:阈值
     */
    public static byte[] getSetRadarGateThresholdParamsCmds(int[] gateEnergyThreshold) {
        // The per-gate layout is the same as in getSetRadarGateThresholdParamsCmd, but the frame
        // is tagged with command word 0x76, which isSetRadarSNRParamsCmdAckSuccess expects echoed
        // as 0x176.
        byte[] cmdParam = new byte[2 + gateCount * (2 + 4)];
        int cmdIndex = 0;
        cmdParam[cmdIndex++] = setRadarSNRParams & 0xFF;
        // Both constants are below 0x100, so this high byte is 0x00 either way.
        cmdParam[cmdIndex++] = (setRadarGateThresholdParams >>> 8) & 0xFF;
        for (int i = 0; i < gateCount; i++) {
            int energyTmp = gateEnergyThreshold[i];
            cmdParam[cmdIndex++] = (byte) (i & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((i >>> 8) & 0xFF);
            cmdParam[cmdIndex++] = (byte) (energyTmp & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((energyTmp >>> 8) & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((energyTmp >>> 16) & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((energyTmp >>> 24) & 0xFF);
        }
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 读取SNR触发、维持参数命令 --- 的字节数组
     */
    public static byte[] getReadRadarSNRParamsCmd() {
        // Mirrors getReadRadarGateThresholdParamsCmd with command word 0x77: a 34-byte payload of
        // the gate indices 0..15.
        byte[] cmdParam = new byte[2 + gateCount * 2];
        int cmdIndex = 0;
        cmdParam[cmdIndex++] = readRadarSNRParams & 0xFF;
        cmdParam[cmdIndex++] = (readRadarSNRParams >>> 8) & 0xFF;
        for (int i = 0; i < gateCount; i++) {
            cmdParam[cmdIndex++] = (byte) (i & 0xFF);
            cmdParam[cmdIndex++] = (byte) ((i >>> 8) & 0xFF);
        }
        return buildSendCmd(cmdParam);
    }

    /**
     * 获取 --- 设定SNR触发、维持参数命令 --- 的字节数组
     * 目前只填充命令字, 阈值参数未写入
     *
     * @param triggerSNR    int[16]
     *                      index:距离门 vale:SNR阈值
     * @param maintainSNR   int[16]
     *                      index:距离门 vale:SNR阈值
     */
    public static byte[] getSetRadarSNRParamsCmd(int[] triggerSNR, int[] maintainSNR) {
        byte[] cmdParam = new byte[2 + gateCount * 2];
        int cmdIndex = 0;
        cmdParam[cmdIndex++] = setRadarSNRParams & 0xFF;
        cmdParam[cmdIndex++] = (setRadarSNRParams >>> 8) & 0xFF;
        return buildSendCmd(cmdParam);
    }

    /**
     * 判断 --- 使能配置命令 --- 是否应答成功
     */
    public static boolean isEnableEditCmdAckSuccess(byte[] resp) {
        boolean res = false;
        // A null reply or one shorter than 10 bytes returns false, because bytes 6-9 must exist
        // before they are read.
        if (resp != null && resp.length >= 10) {
            // Bytes 6-7 hold the echoed command word little-endian with 0x100 set, so enable edit
            // (0xFF) is acknowledged as bytes FF 01, that is 0x1FF. Bytes 8-9 must both be zero
            // for success.
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            if ((enableEdit | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 禁用配置命令 --- 是否应答成功
     */
    public static boolean isDisableEditCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 10) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Disable edit, 0xFE, is acknowledged as 0x1FE, bytes FE 01.
            if ((disableEdit | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 设备重启命令 --- 是否应答成功
     */
    public static boolean isRebootCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 10) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Reboot, 0xB0, is acknowledged as 0x1B0, bytes B0 01.
            if ((reboot | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 恢复出厂设置命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isFactoryResetCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 10) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Factory reset, 0xB1, is acknowledged as 0x1B1, bytes B1 01.
            if ((factoryReset | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 获取雷达通用参数命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isReadRadarGeneralParamsCmdAckSuccess(byte[] resp) {
        boolean res = false;
        // Parameter replies must be at least 14 bytes, four more than the plain acks, although
        // only bytes 6-9 are checked here.
        if (resp != null && resp.length >= 14) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Expects 0x71 | 0x100 = 0x171, bytes 71 01.
            if ((readRadarGeneralParams | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 设定雷达通用参数命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isSetRadarGeneralParamsCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 14) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Expects 0x70 | 0x100 = 0x170.
            if ((setRadarGeneralParams | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 读取雷达波门阈值参数命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isReadRadarGateThresholdParamsCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 14) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Expects 0x173.
            if ((readRadarGateThresholdParams | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 设定雷达波门阈值参数命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isSetRadarGateThresholdParamsCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 14) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Expects 0x172.
            if ((setRadarGateThresholdParams | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 读取SNR触发、维持参数命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isReadRadarSNRParamsCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 14) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Expects 0x177.
            if ((readRadarSNRParams | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 判断 --- 设定SNR触发、维持参数命令 --- 是否应答成功
     *
     * @return true 是 false 否
     */
    public static boolean isSetRadarSNRParamsCmdAckSuccess(byte[] resp) {
        boolean res = false;
        if (resp != null && resp.length >= 14) {
            int flag = (resp[7] & 0xFF) << 8 | (resp[6] & 0xFF);
            // Expects 0x176, the command word that getSetRadarGateThresholdParamsCmds also sends.
            if ((setRadarSNRParams | ackCmd) == flag) {
                if (resp[8] == 0x00 && resp[9] == 0x00) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * 解析参数
     *
     * @param resp              获取雷达通用参数 应答字节流
     * @param triggerThreshold  读取雷达波门阈值参数 应答字节流
     * @param maintainThreshold 读取雷达波门阈值参数 应答字节流
     * @return Rd03lV2Params
     */
    public static Rd03lV2Params allParamsRevert(byte[] resp, byte[] triggerThreshold, byte[] maintainThreshold) {
        Rd03lV2Params params = null;
        // The general reply must be at least 31 bytes (10 leading bytes, five 4-byte values and
        // one byte), and each threshold reply at least 74 bytes (10 + 16 × 4). If any array is
        // null or too short, the method returns null rather than a partly filled object.
        if (resp != null && resp.length >= 10 + 5 * 4 + 1 && triggerThreshold != null && triggerThreshold.length >= 10 + gateCount * 4 && maintainThreshold != null && maintainThreshold.length >= 10 + gateCount * 4) {
            params = new Rd03lV2Params();
            // 各应答的数据都从下标10开始
            int respIndex = 10;
            // Values are read as 4-byte little-endian ints. Gates are scaled by 0.7; for example,
            // raw 13 gives 9.099999, which getSetRadarGeneralParamsCmd rounds back to 13.
            params.farthestRangeGate = (float) ((resp[respIndex++] & 0xFF) | (resp[respIndex++] & 0xFF) << 8 | (resp[respIndex++] & 0xFF) << 16 | (resp[respIndex++] & 0xFF) << 24) * gateResolution;
            params.nearestRangeGate = (float) ((resp[respIndex++] & 0xFF) | (resp[respIndex++] & 0xFF) << 8 | (resp[respIndex++] & 0xFF) << 16 | (resp[respIndex++] & 0xFF) << 24) * gateResolution;
            params.unmannedReportTime = (resp[respIndex++] & 0xFF) | (resp[respIndex++] & 0xFF) << 8 | (resp[respIndex++] & 0xFF) << 16 | (resp[respIndex++] & 0xFF) << 24;
            // Converts tenths back to a frequency: raw 5 becomes 0.5.
            params.statusReportingFrequency = (float) ((resp[respIndex++] & 0xFF) | (resp[respIndex++] & 0xFF) << 8 | (resp[respIndex++] & 0xFF) << 16 | (resp[respIndex++] & 0xFF) << 24) / 10.0f;
            params.distanceReportingFrequency = (float) ((resp[respIndex++] & 0xFF) | (resp[respIndex++] & 0xFF) << 8 | (resp[respIndex++] & 0xFF) << 16 | (resp[respIndex++] & 0xFF) << 24) / 10.0f;
            // Only one byte is read for the response speed and it is sign-extended, so raw values
            // of 0x80 and above come out negative.
            params.responseSpeed = resp[respIndex++];

            // Threshold replies carry 4-byte values back to back from offset 10, with no gate IDs
            // between them; gate i takes bytes 10 + 4i through 13 + 4i.
            int respIndex2 = 10;
            for (int i = 0; i < gateCount / 2; i++) {
                params.triggerThreshold[i] = (triggerThreshold[respIndex2] & 0xFF) | (triggerThreshold[respIndex2 + 1] & 0xFF) << 8 | (triggerThreshold[respIndex2 + 2] & 0xFF) << 16 | (triggerThreshold[respIndex2 + 3] & 0xFF) << 24;
                respIndex2 += 4;
            }
            // respIndex2 carries over from the first loop, so the two halves together read gates
            // 0..15 contiguously; for example, gate 8 starts at offset 42.
            for (int i = gateCount / 2; i < gateCount; i++) {
                params.triggerThreshold[i] = (triggerThreshold[respIndex2] & 0xFF) | (triggerThreshold[respIndex2 + 1] & 0xFF) << 8 | (triggerThreshold[respIndex2 + 2] & 0xFF) << 16 | (triggerThreshold[respIndex2 + 3] & 0xFF) << 24;
                respIndex2 += 4;
            }

            // Decodes the maintain reply the same way; the SNR arrays of params keep the zeros
            // they were allocated with.
            int respIndex3 = 10;
            for (int i = 0; i < gateCount / 2; i++) {
                params.maintainThreshold[i] = (maintainThreshold[respIndex3] & 0xFF) | (maintainThreshold[respIndex3 + 1] & 0xFF) << 8 | (maintainThreshold[respIndex3 + 2] & 0xFF) << 16 | (maintainThreshold[respIndex3 + 3] & 0xFF) << 24;
                respIndex3 += 4;
            }
            for (int i = gateCount / 2; i < gateCount; i++) {
                params.maintainThreshold[i] = (maintainThreshold[respIndex3] & 0xFF) | (maintainThreshold[respIndex3 + 1] & 0xFF) << 8 | (maintainThreshold[respIndex3 + 2] & 0xFF) << 16 | (maintainThreshold[respIndex3 + 3] & 0xFF) << 24;
                respIndex3 += 4;
            }
        }
        return params;
    }

    /**
     * 判断 --- 雷达存在情况上报数据 --- 是否正确
     */
    public static boolean isReportingData(byte[] data) {
        boolean res = false;
        if (data != null && data.length >= 5) {
            // Accepts two frame shapes: a short frame starting 0x6E and ending 0x62, or a frame
            // with header F4 F3 F2 F1 and tail F8 F7 F6 F5. The negated OR is true only when all
            // eight marker bytes match. The 5-byte minimum keeps data[3] and data[length - 4] in
            // bounds.
            if ((0x6E == data[0] && 0x62 == data[data.length - 1])
                    || !(((byte) 0xF4 != data[0] || (byte) 0xF3 != data[1] || (byte) 0xF2 != data[2] || (byte) 0xF1 != data[3])
                    || ((byte) 0xF8 != data[data.length - 4] || (byte) 0xF7 != data[data.length - 3] || (byte) 0xF6 != data[data.length - 2] || (byte) 0xF5 != data[data.length - 1]))) {
                res = true;
            }
        }
        return res;
    }

    /**
     * 获取 --- 雷达存在情况上报数据 --- 将字节流转换成 Rd03lV2ReportingData 对象
     *
     * @return Rd03lV2ReportingData
     */
    public static Rd03lV2ReportingData reportingDataRevert(byte[] data) {
        if (data != null && data.length >= 5) {
            Rd03lV2ReportingData reportingData = new Rd03lV2ReportingData();
            // The shape is chosen by the first byte alone; the end markers are not checked again
            // here, since isReportingData makes that test.
            if (0x6E == data[0]) {
                // Short frame: the state is at byte 1 and the distance is little-endian at bytes
                // 2-3; for example, 6E 01 2C 01 gives state 1 and distance 300.
                int resIndex = 1;
                reportingData.targetState = data[resIndex++];
                reportingData.targetDistance = (data[resIndex++] & 0xFF) | (data[resIndex++] & 0xFF) << 8;
            } else if (data.length >= 10) {
                int resIndex = 6;
                reportingData.targetState = data[resIndex++];
                reportingData.targetDistance = (data[resIndex++] & 0xFF) | (data[resIndex++] & 0xFF) << 8;
            } else {
                return null;
            }
            return reportingData;
        }
        return null;
    }

}
