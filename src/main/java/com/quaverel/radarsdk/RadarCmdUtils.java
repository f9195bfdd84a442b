/*
 * Static helpers for the radar's OTA firmware upgrade over BLE. CRC16-CCITT-FALSE is computed over
 * a file, a stream or a byte range. Data packets are built with a 4-byte header followed by a
 * payload that fits in the MTU. Device acknowledgements are recognised by their first four bytes,
 * with a status or nibble-packed packet index at byte 4 and, in received-data reports, a
 * little-endian 32-bit received length at bytes 5..8. Scan results are read for an advertised
 * version string.
 */
package com.quaverel.radarsdk;

import android.bluetooth.le.ScanResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ota固件升级命令
 */
public class RadarCmdUtils {
    private static final String TAG = "RadarBLEUtils";
    public static final int MTU_LEN = 247;
    /**
     * 247 minus 3 (the ATT write overhead), minus the 4-byte packet header, minus a further 8
     * bytes gives 232 payload bytes per packet, which also fits in the single length byte of the
     * packet header.
     */
    public static final int OTA_PAYLOAD_LEN = MTU_LEN - 3 - 4 - 8;
    private static final int OTA_PAYLOAD_HEAD_LEN = 4;
    /**
     * Value expected at ack[1] in the report the device sends after it has received data.
     */
    private static final byte otaUploadDidReceive = 0x24;

    /**
     * 获取本地文件crc16_ccitt_false校验码
     *
     * @param file
     * @return crc16_ccitt_false校验码
     */
    public static int crc16CcittFalseFile(File file) throws IOException {
        // try-with-resources closes the file even when reading throws.
        try (FileInputStream is = new FileInputStream(file)) {
            return crc16CcittFalseFile(is);
        }
    }

    /**
     * 获取输入流文件crc16_ccitt_false校验码
     *
     * @param is
     * @return crc16_ccitt_false校验码
     */
    public static int crc16CcittFalseFile(InputStream is) throws IOException {
        // Table-free CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF, no reflection and no
        // final XOR. For example, the ASCII bytes "123456789" give 0x29B1, and an empty stream
        // returns 0xFFFF.
        int crc = 0xFFFF;          // initial value
        int length;
        byte[] buf = new byte[8192];
        // The loop ends at end of stream (-1) and also on a zero-length read. The stream is not
        // closed here, so the caller owns it.
        while ((length = is.read(buf)) > 0) {
            for (int i = 0; i < length; i++) {
                // Swaps the two bytes of the running CRC before the next input byte is mixed in;
                // the three shift-XOR steps that follow apply the polynomial.
                crc = ((crc >>> 8) | (crc << 8)) & 0xffff;
                crc ^= buf[i] & 0xff;
                crc ^= 0xffff & ((crc & 0xff) >> 4);
                crc ^= 0xffff & ((crc << 8) << 4);
                crc ^= 0xffff & (((crc & 0xff) << 4) << 1);
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * 文件输入流参数复制至文件输出流参数
     *
     * @param sourceInputStream 文件输入流参数
     * @param targetOutputStream 文件输出流参数
     * @return true when everything was copied; false when a stream is missing or a read or write failed
     */
    public static boolean copyFile(InputStream sourceInputStream, OutputStream targetOutputStream) {
        if (null == sourceInputStream || null == targetOutputStream) {
            // Returns without closing anything, so a non-null stream passed alongside a null one
            // stays open.
            return false;
        }
        byte[] buffer = new byte[8192];
        try {
            int byteRead;
            while (-1 != (byteRead = sourceInputStream.read(buffer))) {
                targetOutputStream.write(buffer, 0, byteRead);
            }
            targetOutputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed in every outcome, so callers must not reuse them. Close
            // failures are ignored and do not change the result.
            try {
                sourceInputStream.close();
            } catch (IOException ignored) {
            }
            try {
                targetOutputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 获取payload的crc16_ccitt_false校验码
     *
     * @param buf 首地址
     * @param fromIndex 开始下标
     * @param toIndex 结束下标,不含
     * @return crc16_ccitt_false校验码
     */
    public static int crc16CcittFalse(byte[] buf, int fromIndex, int toIndex) {
        // Same algorithm as the stream version, over buf[fromIndex, toIndex). An empty range
        // returns 0xFFFF.
        int crc = 0xFFFF;          // initial value

        for (int i = fromIndex; i < toIndex; i++) {
            crc = ((crc >>> 8) | (crc << 8)) & 0xffff;
            crc ^= buf[i] & 0xff;
            crc ^= 0xffff & ((crc & 0xff) >> 4);
            crc ^= 0xffff & ((crc << 8) << 4);
            crc ^= 0xffff & (((crc & 0xff) << 4) << 1);
        }
        return crc & 0xFFFF;
    }

    /**
     * 获取固件版本号
     * @param ack
     * @return
     */
    public static String getFirmwareVersion(byte[] ack) {
        // Requires 9 bytes, like isFirmwareVersionCmdAckSuccess, although only bytes 5..7 are
        // read. Bytes are printed unsigned in reverse order, so bytes 5..7 = 3, 2, 1 give "1.2.3".
        if (null == ack || ack.length < 9) {
            return null;
        }
        // 解析返回结果
        return (ack[7] & 0xff) + "." + (ack[6] & 0xff) + "." + (ack[5] & 0xff);
    }

    /**
     * 获取固件版本号命令
     *
     * @return 命令
     */
    public static byte[] getFirmwareVersionCmd() {
        byte[] cmd = new byte[]{};
        return cmd;
    }

    /**
     * 判断获取的数据是否为有效固件版本号命令
     *
     * @return
     */
    public static boolean isFirmwareVersionCmdAckSuccess(byte[] ack) {
        return null != ack && ack.length >= 9
                && ack[0] == 0x00
                && ack[1] == 0x21
                && ack[2] == 0x00
                && ack[3] == 0x05;
    }

    /**
     * 获取ota发送文件命令
     *
     * @param fileInputStream 文件参数
     * @param dataPackMaxNum 数据包个数
     * @param lastOtaIndex 上次发送最新下标
     * @param fileRemainLength 本包payload长度
     * @return
     */
    public static byte[] getOtaSendFileCmd(InputStream fileInputStream, int dataPackMaxNum, int lastOtaIndex, int fileRemainLength) {
        // 4 header bytes, then fileRemainLength payload bytes read straight from the stream.
        byte[] cmd = new byte[OTA_PAYLOAD_HEAD_LEN + fileRemainLength];
        // header
        cmd[0] = 0x00;
        cmd[1] = 0x2f;
        // Packet count in the high nibble, index in the low nibble. For example, count 3 and index
        // 18 give (3 << 4) | 2 = 0x32. A count above 15 spills past bit 7 and is lost by the byte
        // cast.
        cmd[2] = (byte) (dataPackMaxNum << 4 | (lastOtaIndex & 0x0f));  // 数据包个数与下标
        // A single byte, so fileRemainLength must be at most 255; OTA_PAYLOAD_LEN (232) fits.
        cmd[3] = (byte) fileRemainLength;       // 计算payload长度
        try {
            int read = 0;
            int n;
            // read may return fewer bytes than asked, so it is repeated until the payload is full
            // or the stream ends.
            while (read < fileRemainLength && (n = fileInputStream.read(cmd, OTA_PAYLOAD_HEAD_LEN + read, fileRemainLength - read)) > 0) {
                read += n;
            }
            // A stream that ends early yields null rather than a packet padded with zeros. The
            // bytes already read are still consumed from the stream.
            if (read < fileRemainLength) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return cmd;
    }

    // get ota发送文件结束命令
    public static byte[] getOtaSendFileFinishCmd() {
        byte[] cmd = new byte[]{};

        return cmd;
    }

    /**
     * 判断获取的数据是否为有效的ota发送文件命令
     *
     * @return
     */
    public static boolean isOtaSendFileCmdAckSuccess(byte[] ack) {
        // Expects header 00 26 00 01 and status byte 01.
        return null != ack && ack.length >= 5
                && ack[0] == (byte) 0x00
                && ack[1] == (byte) 0x26
                && ack[2] == (byte) 0x00
                && ack[3] == (byte) 0x01
                && ack[4] == (byte) 0x01;
    }

    /**
     * 判断数据为收到ota成功接收文件命令
     *
     * @return
     */
    public static boolean isOtaUploadDidReceiveFileCmd(byte[] ack) {
        // Needs 9 bytes so that otaUploadDidReceiveFileSize and otaUploadDidReceiveFileLastIndex
        // can read bytes 4..8 afterwards.
        return null != ack && ack.length >= 9
                && ack[0] == (byte) 0x00
                && ack[1] == (byte) otaUploadDidReceive
                && ack[2] == (byte) 0x00
                && ack[3] == (byte) 0x05;
    }

    /**
     * 请求ota升级命令
     *
     * @param dataPackSendMode 数据包发送一组命令
     * @param memory 内存
     * @param partnum 内存分区
     * @param secCRC16 安全扇区校验码
     * @param fileLength 文件总长度
     * @return
     */
    public static byte[] getRequestOtaUpgradeCmd(byte dataPackSendMode, byte memory, byte partnum, int secCRC16, int fileLength) {
        byte[] cmd = new byte[]{};
        cmd[13] = (byte) (fileLength & 0xff);
        cmd[14] = (byte) (fileLength >>> 8 & 0xff);
        return cmd;
    }

    /**
     * 判断是否为有效的请求ota升级命令
     *
     * @return
     */
    public static boolean isRequestOtaUpgradeCmdAckSuccess(byte[] ack) {
        // Expects header 00 23 00 06 and status byte 01.
        return null != ack && ack.length >= 5
                && ack[0] == (byte) 0x00
                && ack[1] == (byte) 0x23
                && ack[2] == (byte) 0x00
                && ack[3] == (byte) 0x06
                && ack[4] == (byte) 0x01;
    }

    /**
     * 解析已上传的ota数据最后一包下标
     * @param ack
     * @return
     */
    public static int otaUploadDidReceiveFileLastIndex(byte[] ack) {
        // No length or null check, so the ack should first pass isOtaUploadDidReceiveFileCmd.
        return ack[4] & 0x0F;
    }

    /**
     *
     * @param ack
     * @return 解析是否为ota数据最后一包
     */
    public static boolean isOtaUploadDidReceiveFileLastIndex(byte[] ack) {
        boolean isLastIndex = false;
        if (null != ack && ack.length >= 9) {
            final byte lastAndCurrent = ack[4];
            // 最后一包总索引下标相同
            isLastIndex = (lastAndCurrent & 0x0F) == ((lastAndCurrent & 0xF0) >>> 4);
        }
        return isLastIndex;
    }

    /**
     * 解析ota数据接收大小
     * @param ack
     * @return
     */
    public static int otaUploadDidReceiveFileSize(byte[] ack) {
        // Little-endian 32-bit value from bytes 5..8, with no length check. For example, bytes 00
        // 10 00 00 give 4096.
        return (ack[5] & 0xff)
                | (ack[6] & 0xff) << 8
                | (ack[7] & 0xff) << 16
                | (ack[8] & 0xff) << 24;
    }

    /**
     *
     * @param ack
     * @return 已接收的文件长度
     */
    public static int otaLastReceiveLength(final byte[] ack) {
        // Same decoding as otaUploadDidReceiveFileSize, but returns 0 for a null or short ack
        // instead of throwing.
        int fileReceiveLength = 0;
        if (null != ack && ack.length >= 9) {
            fileReceiveLength += (ack[5] & 0xff)
                    | (ack[6] & 0xff) << 8
                    | (ack[7] & 0xff) << 16
                    | (ack[8] & 0xff) << 24;
        }
        return fileReceiveLength;
    }

    public static String getVersion(ScanResult result) {
        // 解析广播数据
        byte[] data =result.getScanRecord().getManufacturerSpecificData(0xffff);
        if (data == null || data.length < 4) {
            return "0.0.0";
        }
        // Bytes are concatenated as signed values, so each part lies in -128..127 and the order is
        // byte 3, 2, 1.
        return data[3] + "." + data[2] + "." + data[1];
    }
}
