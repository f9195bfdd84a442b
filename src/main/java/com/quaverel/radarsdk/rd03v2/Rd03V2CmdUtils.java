/*
 * Builds and parses the byte frames exchanged with an RD03 V2 radar module over Bluetooth.
 * Outgoing payloads start with a little-endian command word, followed by sub-command or value
 * bytes, and buildSendCmd wraps them in a four-byte header, a two-byte length and a four-byte
 * trailer. The is...AckSuccess methods check replies: bytes 6–7 must equal the command word OR'd
 * with 0x100, and bytes 8–9 must be zero. Several builders and parsers branch on gateCount from
 * the shared Rd03V2Cmd instance, so that value must be set first. The static saveCmdValue buffer
 * carries the last gate's maintain threshold from a gate-15 energy command into later set
 * commands.
 */
package com.quaverel.radarsdk.rd03v2;

import android.bluetooth.le.ScanResult;
import android.text.TextUtils;
import android.util.Log;

/**
 * Every member is static, so the class is used without instances; the only mutable state is the
 * public saveCmdValue buffer.
 */
public class Rd03V2CmdUtils {
    private static final String TAG = "";

    private static final int systemMode = 0;                // 系统模式
    /**
     * Command words go out little-endian in the first two payload bytes, so 7 is sent as 0x07
     * 0x00.
     */
    private static final int setRadarParams = 7;             // 设置雷达参数
    private static final int setSystemParams = 18;          // 设置系统参数
    private static final int readRadarParams = 8;           // 读取雷达参数
    private static final int enableEdit = 255;              // 开启设置
    private static final int disableEdit = 254;             // 结束设置
    private static final int reboot = 176;                  // 重启
    private static final int factoryReset = 177;            // 恢复出厂设置
    /**
     * A reply carries the request's command word with this bit set, so an acknowledgement of
     * setRadarParams (7) reads 256 | 7 = 0x107.
     */
    private static final int ackCmd = 256;                  // 应答消息

    /**
     * Parameter identifiers for per-gate trigger thresholds, indexed by gate 0–15; gate 3 uses
     * 0x13, sent as two little-endian bytes whose high byte is 0.
     */
    public static final int[] triggerGate = {0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f}; // 触发门阈值
    /**
     * Maintain-threshold identifiers indexed the same way; entry 15 (0x3F) is the one appended to
     * set commands together with saveCmdValue.
     */
    public static final int[] maintainGate = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d, 0x3e, 0x3f};  // 维持门阈值
    /**
     * Sub-command identifiers used both when setting values through getSetRadarParamsCmd and when
     * listing parameters to read.
     */
    public static final int maxDistanceGate = 0x01;     // 最大检测距离选择
    public static final int targetDisappearanceDelay = 0x04;       // 无人时延时时间

    // ============================== 协议返回值验证相关 =================================
    // 编辑模式返回值验证
    public static boolean isEnableEditCmdAckSuccess(byte[] data) {
        if ((null != data) && (data.length >= 10)) {
            // Bytes 6 (low) and 7 (high) hold the acknowledged command word, and 256 | 255 gives
            // 511 (0x1FF) here; bytes 8–9 are a status that must be zero. Null or shorter input
            // returns false.
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | enableEdit))
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }

    // 结束编辑模式返回值验证
    public static boolean isDisableEditCmdAckSuccess(byte[] data) {
        if ((null != data) && (data.length >= 10)) {
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | disableEdit))
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }

    // 设置雷达参数返回值验证
    public static boolean isSetRadarParamsAckSuccess(byte[] data) {
        // Requires at least 14 bytes, unlike the 10-byte minimum of the edit-mode checks, although
        // only bytes 6–9 are inspected.
        if ((null != data) && (data.length >= 14)) {
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | setRadarParams))
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }

    // 读取雷达参数返回值验证
    public static boolean isReadRadarParamsCmdAckSuccess(byte[] data) {
        if ((null != data) && (data.length >= 14)) {
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | readRadarParams))        // 0x108 读取雷达参数值返回
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }

    // 设置系统参数返回值验证
    public static boolean isSetSystemParamsAckSuccess(byte[] data) {
        if ((null != data) && (data.length >= 14)) {
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | setSystemParams))        // 0x112 设置系统参数返回
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }
    // 重启返回值验证
    public static boolean isRebootCmdAckSuccess(byte[] data) {
        if ((null != data) && (data.length >= 10)) {
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | reboot))              // 0x1B0 重启返回
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }

    // 恢复出厂设置返回值验证
    public static boolean isFactoryResetCmdAckSuccess(byte[] data) {
        if ((null != data) && (data.length >= 10)) {
            if (((((data[7] & 0xFF) << 8) | (data[6] & 0xFF)) == (ackCmd | factoryReset))            // 0x1B1 恢复出厂设置返回
                    && (0 == data[8]) && (0 == data[9])) {
                return true;
            }
        }
        return false;
    }

    // ============================== 命令包构造相关 =================================
    // 构造发送数据包
    public static byte[] buildSendCmd(byte[] cmdValue) {
        // The frame is 10 fixed bytes plus the payload, so an 8-byte payload gives an 18-byte
        // frame. A null payload throws NullPointerException here.
        byte[] sendCmd = new byte[10 + cmdValue.length];

        // 帧头
        sendCmd[0] = (byte) 0xFD;
        sendCmd[1] = (byte) 0xFC;
        sendCmd[2] = (byte) 0xFB;
        sendCmd[3] = (byte) 0xFA;

        // 命令值长度
        sendCmd[4] = (byte) (cmdValue.length & 0xff);
        sendCmd[5] = (byte) ((cmdValue.length >>> 8) & 0xff);

        // 命令值
        System.arraycopy(cmdValue, 0, sendCmd, 6, cmdValue.length);

        // 帧尾
        sendCmd[6 + cmdValue.length] = 0x04;
        sendCmd[6 + cmdValue.length + 1] = 0x03;
        sendCmd[6 + cmdValue.length + 2] = 0x02;
        sendCmd[6 + cmdValue.length + 3] = 0x01;

        return sendCmd;
    }

    // 返回应答包内容，全部参数
    public static Rd03V2Params allParamsRevert(byte[] data) {
        // Bytes 10–13 hold the maximum range and bytes 14–17 the absence delay, both as
        // little-endian 32-bit values, so 18 bytes are the minimum.
        if (null == data || data.length < 18) {
            return null;
        }

        Rd03V2Params item = new Rd03V2Params();

        // 最大有效距离
        item.maxRangeGate = data[10] & 0xff |
                (data[11] & 0xff) << 8 |
                (data[12] & 0xff) << 16 |
                (data[13] & 0xff) << 24;

        // 无人时延时时间
        item.targetDisappearanceDelay = data[14] & 0xff |
                (data[15] & 0xff) << 8 |
                (data[16] & 0xff) << 16 |
                (data[17] & 0xff) << 24;

        // Per-gate data starts at byte 18, with 4 bytes per threshold and two thresholds per gate.
        // With 16 gates the reply must be at least 18 + 128 = 146 bytes; a shorter reply or a
        // negative gate count returns null.
        int index = 18;
        int gateCount = Rd03V2Cmd.getSharedInstance().gateCount;
        if (gateCount < 0 || data.length < index + gateCount * 8) {
            return null;
        }

        long value;
        // 小于该阈值才触发 有人
        // 获取触发阈值数据
        for (int i = 0; i < gateCount; ++i) {
            // Only the top byte is widened to long before shifting, so the OR result is a long and
            // a top byte of 0x80 or more stays positive instead of turning the value negative.
            value = data[index] & 0xff |
                    (data[index + 1] & 0xff) << 8 |
                    (data[index + 2] & 0xff) << 16 |
                    (long) (data[index + 3] & 0xff) << 24;
            // Converts linear energy to decibels: a raw 1000 gives 10·log10(1000) = 30.0. A raw 0
            // gives negative infinity, which the small added constant does not change.
            item.triggerEnergyOfRangeGate[i] = (float) (10 * Math.log10(value) + 0.000001);
            index += 4;
        }
        // 超过该阈值维持有人 无人

        // 获取维持阈值数据
        for (int i = 0; i < gateCount; ++i) {
            // The maintain block follows the whole trigger block, so with 16 gates it starts at
            // byte 18 + 64 = 82.
            value = data[index] & 0xff |
                    (data[index + 1] & 0xff) << 8 |
                    (data[index + 2] & 0xff) << 16 |
                    (long) (data[index + 3] & 0xff) << 24;
            item.maintainEnergyOfRangeGate[i] = (float) (10 * Math.log10(value) + 0.000001);

            index += 4;
        }

        return item;
    }

    // 最后一门维持阈值的线性值，随后续设置命令一并发送
    public static byte[] saveCmdValue = new byte[4];
    // 设置某门的触发与维持阈值
    // gateIndex[0, 15]
    public static byte[] getSetEnergyCmd(byte gateIndex, float trigger, float maintain) {
        // Rejects gates outside 0–15 before indexing the 16-entry identifier tables.
        if ((gateIndex > 15) || (gateIndex < 0)) {
            throw new IllegalArgumentException("gateIndex not in [0 ~ 15]");
        }

        // Decibels are turned back into linear values and truncated toward zero: 30 dB gives 1000
        // and 25 dB gives 316. Values below 0 dB become 0.
        long triggerLinearValue = (long) Math.pow(10, trigger / 10f);
        long maintainLinearValue = (long) Math.pow(10, maintain / 10f);


        // For gates 0–14 on devices whose gate count is not 8, the payload has 20 bytes. Bytes 0–1
        // are the command word, 2–3 the trigger id, 4–7 the trigger value, 8–9 the maintain id and
        // 10–13 the maintain value. Bytes 14–15 carry maintainGate[15] and bytes 16–19 carry
        // whatever the latest gate-15 call stored in saveCmdValue.
        if ((gateIndex != 15) && (Rd03V2Cmd.getSharedInstance().gateCount != 8)) {
            // 单个门阈值，末尾附带最后一门的维持阈值
            byte[] cmd = new byte[20];
            int index = 0;
            // 命令字
            cmd[index++] = (byte) (setRadarParams & 0xff);
            cmd[index++] = (byte) ((setRadarParams >>> 8) & 0xff);
            // 触发门阈值门符号，小端
            cmd[index++] = (byte) (Rd03V2CmdUtils.triggerGate[gateIndex] & 0xff);
            cmd[index++] = (byte) ((Rd03V2CmdUtils.triggerGate[gateIndex] >>> 8));
            // 线性值
            cmd[index++] = (byte) (triggerLinearValue & 0xff);
            cmd[index++] = (byte) ((triggerLinearValue >>> 8) & 0xff);
            cmd[index++] = (byte) ((triggerLinearValue >>> 16) & 0xff);
            cmd[index++] = (byte) ((triggerLinearValue >>> 24) & 0xff);

            // 维持阈值门符号，小端
            cmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[gateIndex] & 0xff);
            cmd[index++] = (byte) ((Rd03V2CmdUtils.maintainGate[gateIndex] >>> 8));
            // 线性值
            cmd[index++] = (byte) (maintainLinearValue & 0xff);
            cmd[index++] = (byte) ((maintainLinearValue >>> 8) & 0xff);
            cmd[index++] = (byte) ((maintainLinearValue >>> 16) & 0xff);
            cmd[index++] = (byte) ((maintainLinearValue >>> 24) & 0xff);

            // 最后一门的维持阈值
            cmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[15] & 0xff);
            cmd[index++] = (byte) ((Rd03V2CmdUtils.maintainGate[15] >>> 8));

            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[0];
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[1];
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[2];
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[3];
            return buildSendCmd(cmd);
        } else {
            // 单个门阈值
            byte[] cmd = new byte[14];
            int index = 0;
            // 命令字
            cmd[index++] = (byte) (setRadarParams & 0xff);
            cmd[index++] = (byte) ((setRadarParams >>> 8) & 0xff);
            // 触发门阈值门符号，小端
            cmd[index++] = (byte) (Rd03V2CmdUtils.triggerGate[gateIndex] & 0xff);
            cmd[index++] = (byte) ((Rd03V2CmdUtils.triggerGate[gateIndex] >>> 8));
            // 线性值
            cmd[index++] = (byte) (triggerLinearValue & 0xff);
            cmd[index++] = (byte) ((triggerLinearValue >>> 8) & 0xff);
            cmd[index++] = (byte) ((triggerLinearValue >>> 16) & 0xff);
            cmd[index++] = (byte) ((triggerLinearValue >>> 24) & 0xff);
            // 维持阈值门符号，小端
            cmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[gateIndex] & 0xff);
            cmd[index++] = (byte) ((Rd03V2CmdUtils.maintainGate[gateIndex] >>> 8));
            // 线性值
            cmd[index++] = (byte) (maintainLinearValue & 0xff);
            cmd[index++] = (byte) ((maintainLinearValue >>> 8) & 0xff);
            cmd[index++] = (byte) ((maintainLinearValue >>> 16) & 0xff);
            cmd[index++] = (byte) ((maintainLinearValue >>> 24) & 0xff);
            // Copies bytes 10–13, the little-endian maintain value of gate 15, into saveCmdValue
            // so later 20-byte energy commands and non-8-gate set commands can resend it.
            if (gateIndex == 15) {
                System.arraycopy(cmd, 10, Rd03V2CmdUtils.saveCmdValue, 0, 4);
            }

            return buildSendCmd(cmd);
        }
    }

    // 启用设置模式
    public static byte[] getEnableEditCmd() {
        // These builders pass an empty payload, so the frame holds only the header, a zero length
        // and the trailer: 10 bytes.
        return buildSendCmd(new byte[] {});
    }

    // 结束设置模式
    public static byte[] getDisableEditCmd() {
        return buildSendCmd(new byte[] {});
    }

    public static byte[] getRebootCmd() {
        return buildSendCmd(new byte[] {});
    }

    public static byte[] getFactoryResetCmd() {
        return buildSendCmd(new byte[] {});
    }

    // 设置雷达参数
    public static byte[] getSetRadarParamsCmd(int subCmd, byte[] cmdValue) {
        // Devices with 8 gates get an 8-byte payload: the command word, the sub-command and 4
        // value bytes. cmdValue must have at least 4 bytes, or an ArrayIndexOutOfBoundsException
        // follows.
        if (8 == Rd03V2Cmd.getSharedInstance().gateCount ){
            byte[] cmd = new byte[8];
            int index = 0;
            // 命令字
            cmd[index++] = (byte) (setRadarParams & 0xff);
            cmd[index++] = (byte) ((setRadarParams >>> 8) & 0xff);
            // 子命令
            cmd[index++] = (byte) (subCmd & 0xFF);
            cmd[index++] = (byte) ((subCmd >>> 8) & 0xFF);
            // 数据
            cmd[index++] = cmdValue[0];
            cmd[index++] = cmdValue[1];
            cmd[index++] = cmdValue[2];
            cmd[index++] = cmdValue[3];

            return buildSendCmd(cmd);
        }else{
            // 末尾附带最后一门的维持阈值
            byte[] cmd = new byte[14];
            int index = 0;
            // 命令字
            cmd[index++] = (byte) (setRadarParams & 0xff);
            cmd[index++] = (byte) ((setRadarParams >>> 8) & 0xff);
            // 子命令
            cmd[index++] = (byte) (subCmd & 0xFF);
            cmd[index++] = (byte) ((subCmd >>> 8) & 0xFF);
            // 数据
            cmd[index++] = cmdValue[0];
            cmd[index++] = cmdValue[1];
            cmd[index++] = cmdValue[2];
            cmd[index++] = cmdValue[3];

            cmd[index++] = (byte)(Rd03V2CmdUtils.maintainGate[15] & 0xFF);
            cmd[index++] = (byte)(Rd03V2CmdUtils.maintainGate[15] >>> 8);
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[0];
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[1];
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[2];
            cmd[index++] = Rd03V2CmdUtils.saveCmdValue[3];


            return buildSendCmd(cmd);
        }
    }

    // 保存参数
    public static byte[] getSaveCmd() {
        return buildSendCmd(new byte[] {});
    }

    // 设置最大检测范围
    public static byte[] getSetMaxRangeGateCmd(byte num) {
        // The gate number goes into the low byte of the 4-byte little-endian value, so 5 is sent
        // as 05 00 00 00.
        return getSetRadarParamsCmd(Rd03V2CmdUtils.maxDistanceGate, new byte[]{num, 0, 0, 0});
    }

    // 设置无人时延时时间
    public static byte[] getSetTargetDisappearanceDelayCmd(int delay) {
        return getSetRadarParamsCmd(Rd03V2CmdUtils.targetDisappearanceDelay, new byte[] {});
    }


    // 设置上报模式
    public static byte[] getSetReportingModeCmd() {
        return getSetSystemParamsCmd(0, new byte[] {});
    }

    // 设置为工程模式
    public static byte[] getSetDebugModeCmd() {
        return getSetSystemParamsCmd(0, new byte[] {});
    }

    // 设置为普通模式
    public static byte[] getSetNormalModeCmd() {
        return getSetSystemParamsCmd(0, new byte[] {});
    }


    // 设置系统参数
    public static byte[] getSetSystemParamsCmd(int subCmd, byte[] cmdValue) {
        // Same layout as the 8-gate set payload, but with command word 18 (0x12 0x00); cmdValue
        // needs at least 4 bytes.
        byte[] cmd = new byte[8];
        int index = 0;

        // 命令字
        cmd[index++] = (byte) (setSystemParams & 0xff);
        cmd[index++] = (byte) ((setSystemParams >>> 8) & 0xff);
        // 子命令 + 数据
        cmd[index++] = (byte) (subCmd & 0xFF);
        cmd[index++] = (byte) ((subCmd >>> 8) & 0xFF);
        cmd[index++] = cmdValue[0];
        cmd[index++] = cmdValue[1];
        cmd[index++] = cmdValue[2];
        cmd[index++] = cmdValue[3];


        return buildSendCmd(cmd);
    }


    public static byte[] getReadRadarParamsCmd(int... subCmd) {
        // Each sub-command adds two little-endian bytes after the command word, so two
        // sub-commands give a 6-byte payload and a 16-byte frame. With none, only the command word
        // is sent.
        byte[] cmd = new byte[2 + subCmd.length * 2];
        int index = 0;

        // 命令字
        cmd[index++] = (byte) (readRadarParams & 0xff);
        cmd[index++] = (byte) ((readRadarParams >>> 8) & 0xff);

        // 子命令参数
        for (int i = 0; i < subCmd.length; ++i) {
            cmd[index++] = (byte) (subCmd[i] & 0xFF);
            cmd[index++] = (byte) ((subCmd[i] >>> 8) & 0xFF);
        }

        return buildSendCmd(cmd);
    }

    public static byte[] getReadAllRadarParams8Cmd() {
        // The payload lists the command word, the range and delay identifiers, then trigger ids
        // for gates 0–7 and maintain ids for gates 0–7: 6 + 16 + 16 = 38 bytes, a 48-byte frame.
        byte[] subCmd = new byte[6 + 16 + 16];
        int index = 0;

        // 命令字
        subCmd[index++] = (byte) (readRadarParams & 0xff);
        subCmd[index++] = (byte) ((readRadarParams >>> 8) & 0xff);

        // 子命令参数
        subCmd[index++] = (byte) (Rd03V2CmdUtils.maxDistanceGate & 0xFF);
        subCmd[index++] = (byte) (Rd03V2CmdUtils.maxDistanceGate >>> 8);

        subCmd[index++] = (byte) (Rd03V2CmdUtils.targetDisappearanceDelay & 0xFF);
        subCmd[index++] = (byte) (Rd03V2CmdUtils.targetDisappearanceDelay >>> 8);

        for(int i =0; i < 8; i++){
            subCmd[index++] = (byte) (Rd03V2CmdUtils.triggerGate[i] & 0xff);
            subCmd[index++] = (byte) (Rd03V2CmdUtils.triggerGate[i] >>> 8);
        }
        for(int i =0; i < 8; i++){
            subCmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[i] & 0xff);
            subCmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[i] >>> 8);
        }

        return buildSendCmd(subCmd);
    }
    // 读取参数 读取全部参数
    public static byte[] getReadAllRadarParams16Cmd() {
        // The 16-gate form of the same request: 6 + 32 + 32 = 70 payload bytes, an 80-byte frame.
        // Its reply layout matches what allParamsRevert reads when gateCount is 16.
        byte[] subCmd = new byte[6 + 32 + 32];
        int index = 0;

        // 命令字
        subCmd[index++] = (byte) (readRadarParams & 0xff);
        subCmd[index++] = (byte) ((readRadarParams >>> 8) & 0xff);

        // 子命令参数
        subCmd[index++] = (byte) (Rd03V2CmdUtils.maxDistanceGate & 0xFF);
        subCmd[index++] = (byte) (Rd03V2CmdUtils.maxDistanceGate >>> 8);

        subCmd[index++] = (byte) (Rd03V2CmdUtils.targetDisappearanceDelay & 0xFF);
        subCmd[index++] = (byte) (Rd03V2CmdUtils.targetDisappearanceDelay >>> 8);

        for(int i =0; i < 16; i++){
            subCmd[index++] = (byte) (Rd03V2CmdUtils.triggerGate[i] & 0xff);
            subCmd[index++] = (byte) (Rd03V2CmdUtils.triggerGate[i] >>> 8);
        }
        for(int i =0; i < 16; i++){
            subCmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[i] & 0xff);
            subCmd[index++] = (byte) (Rd03V2CmdUtils.maintainGate[i] >>> 8);
        }

        return buildSendCmd(subCmd);
    }

    // ============================== 广播包接收相关 =================================


    // 获取分辨率
    public static String getResolution(ScanResult result) {
        if (null == result) {
            return null;
        }
        // Reads manufacturer data registered under company id 0xFFFF. Byte 4 equal to 1 maps to
        // "0.24" and any other value to "0.70"; missing data or fewer than 5 bytes returns null.
        byte[] data = result.getScanRecord().getManufacturerSpecificData(0xFFFF);

        if (null != data && (data.length >= 5)) {
            if (data[4] == 1) {
                return "0.24";
            } else {
                return "0.70";
            }
        }

        return null;
    }

    public static byte getResolutionFlag(ScanResult result) {
        if (null == result) {
            return (byte)0xFF;
        }
        // Returns that same byte 4 unchanged, and 0xFF for a null result or data that is missing
        // or too short.
        byte[] data = result.getScanRecord().getManufacturerSpecificData(0xFFFF);

        if (null != data && (data.length >= 5)) {
            return data[4];
        }

        return (byte)0xFF;
    }

    // 是否为工程模式数据
    public static boolean isDebugModeData(byte[] data) {
        if (null == data || data.length < 8) {
            return false;
        }
        // A debug frame is recognized by four fixed leading bytes and four fixed trailing bytes,
        // compared as signed Java bytes. The 8-byte minimum keeps both index ranges inside the
        // array.
        if (-86 == data[0] && -65 == data[1] && 16 == data[2] && 20 == data[3]) {
            if ((-3 == data[data.length - 4]) && (-4 == data[data.length - 3])
                    && (-5 == data[data.length - 2]) && (-6 == data[data.length - 1]) ) {
                return true;
            }
        }
        return false;
    }
    // 是否为上报数据
    public static boolean isReportingData(byte[] data) {
        if (null == data) {
            return false;
        }
        // For 8-gate devices the data is decoded as text with the platform charset and judged only
        // by its prefix, after its bytes are logged. The frame markers below are never checked in
        // that case.
        if (Rd03V2Cmd.getSharedInstance().gateCount == 8) {
            String message = new String(data);
            StringBuffer buffer = new StringBuffer();
            for (byte b : data) {
                buffer.append(String.format("", b & 0xff));
            }
            Log.e("", "isReportingData:" + buffer);
            return !TextUtils.isEmpty(message) && (message.startsWith("") || message.startsWith("OFF"));
        }else{
            if (data.length < 8) {
                return false;
            }
        }

        // Other gate counts need the fixed four-byte header and trailer, again compared as signed
        // bytes.
        if ((-12 == data[0]) && (-13 == data[1]) && (-14 == data[2]) && (-15 == data[3])) {
            if ((-8 == data[data.length - 4]) && (-9 == data[data.length - 3])
                    && (-10 == data[data.length - 2]) && (-11 == data[data.length - 1]) ) {
                return true;
            }
        }

        return false;
    }


    /**
     * 上报数据反解析
     */
    public static Rd03V2ReportingData reportingDataRevert(byte[] data) {
        // Requires 73 + 64 = 137 bytes, enough for the second block of 16 four-byte values that
        // ends at byte 136.
        if (null == data || data.length < 73 + 16 * 4) {
            return null;
        }

        byte copies = data[4];
        byte state = data[5];
        Rd03V2ReportingData item = new Rd03V2ReportingData();
        int index = 6;

        // 存在状态
        item.targetState = data[index++];
        // Byte 6 holds the state and bytes 7–8 the distance, low byte first. The first energy
        // block therefore begins at byte 9.
        item.targetDistance = data[index++] & 0xFF |
                (data[index++] & 0xFF) << 8;
        float[] sportInfo = new float[16];
        float[] weidongInfo = new float[16];
        for (int i = 0; i < 16; ++i) {
            // The raw value is an int, so a top byte of 0x80 or more makes it negative. Math.max
            // then clamps it to 1, giving 0 dB.
            int rawValue = data[9 + i * 4] & 0xff |
                    (data[10 + i * 4] & 0xff) << 8 |
                    (data[11 + i * 4] & 0xff) << 16 |
                    (data[12 + i * 4] & 0xff) << 24;

            Log.d("", "spotenergy["+i + "] raw value: " + rawValue +" bytes: [" + String.format("", data[9 + i * 4]) + ", "
                    + String.format("", data[10 + i * 4]) + ", "
                    + String.format("", data[11 + i * 4]) + ", "
                    + String.format("", data[12 + i * 4]) + "]");

            // Energy becomes decibels after clamping to at least 1: a raw 100 gives 20 dB and a
            // raw 0 gives 0 dB.
            sportInfo[i] = (float) (10 * Math.log10(Math.max(rawValue, 1.0f))); // Avoid log(0)
            Log.d("", "spotenergy["+i + "] calculated: " + sportInfo[i]);
        }
        for (int i = 0; i < 16; ++i) {
            // The second block of 16 values occupies bytes 73–136 and is converted the same way.
            int rawValue = data[73 + i * 4] & 0xff |
                    (data[74 + i * 4] & 0xff) << 8 |
                    (data[75 + i * 4] & 0xff) << 16 |
                    (data[76 + i * 4] & 0xff) << 24;
            weidongInfo[i] = (float) (10 * Math.log10(Math.max(rawValue, 1.0f))); // Avoid log(0)
        }

        item.sportInfo = sportInfo;
        item.weidongInfo = weidongInfo;

        return item;
    }
}
