/*
 * Builds framed command packets for the RD03 radar and checks and decodes the frames it sends
 * back. Every command payload starts with a two-byte little-endian command word, and buildSendCmd
 * wraps it in a fixed 4-byte header, a 2-byte little-endian payload length and a fixed 4-byte
 * trailer. The ack checkers read the reply's command word at offset 6 and its status word at
 * offset 8. Several builders and parsers branch on the gateCount read from the shared Rd03Cmd
 * instance, choosing an 8-gate or a 16-gate layout. Energies travel as linear integers and are
 * converted to and from decibels with 10·log10. The static saveCmdValue buffer carries gate 15's
 * encoded maintain value from one set-energy command into later set commands, so call order
 * matters.
 */
package com.quaverel.radarsdk.rd03;

import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

public class Rd03CmdUtils {

  /**
   * Parameter index words, written as 2-byte little-endian selectors in read and set payloads.
   */
  public static final int maxDistanceGate = 0x0001;
  public static final int targetDisappearanceDelay = 0x0004;

  /**
   * triggerGate[n] is the parameter index for gate n's trigger energy. getSetEnergyCmd indexes
   * this array directly by gate number 0–15, so the element order must match gate order.
   */
  public static final int[] triggerGate =
      new int[] {0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
          0x18, 0x19, 0x1A, 0x1B, 0x1C, 0x1D, 0x1E, 0x1F};
  /**
   * maintainGate[n] is the parameter index for gate n's maintain energy. maintainGate[15] is also
   * used to resend the stored gate-15 maintain value in 16-gate set commands.
   */
  public static final int[] maintainGate =
      new int[] {0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27,
          0x28, 0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E, 0x2F};

  /**
   * Combining ackCmd with a command word by bitwise OR gives the command word expected in its
   * reply, e.g. 0x0100 | 0xFF = 0x01FF for enable edit.
   */
  private static final int ackCmd = 0x0100;

  private static final int disableEdit = 0xFE;
  private static final int enableEdit = 0xFF;

  private static final int factoryReset = 0xB1;

  private static final int reboot = 0xB0;

  private static final int setRadarParams = 0x0007;
  private static final int setSystemParams = 0x0012;

  private static final int readRadarParams = 0x0008;

  private static final int systemMode = 0x0000;

  private static final String TAG = "";

  /**
   * Holds the four little-endian bytes of the last maintain value built for gate 15. Only
   * getSetEnergyCmd with index 15 writes it, and every 16-gate set command that appends the
   * gate-15 maintain entry reads it. The buffer is static, so all callers share it.
   */
  public static byte[] saveCmdValue = new byte[4];

  /**
   * 所有参数回显
   *
   * @return null -- 无效数据
   */
  public static Rd03Params allParamsRevert(byte[] value) {
    // The gate count decides how many trigger and maintain entries the reply must hold.
    int gateCount = Rd03Cmd.getSharedInstance().gateCount;
    // Expected minimum length is 6 bytes of header and length, 4 of reply command and status, 4
    // for the max range gate and 4 for the delay, then 4 bytes per gate for trigger values and 4
    // more per gate for maintain values. With 16 gates that is 18 + 128 = 146 bytes. A null or
    // shorter array returns null.
    if (null != value && gateCount >= 0 && gateCount <= 16
        && value.length >= 6 + 4 + 4 + 4 + gateCount * 4 * 2) {
      Rd03Params params = new Rd03Params();
      // Decoding starts at offset 10, past the header, length, reply command word and status word.
      // Each field is a 32-bit little-endian value.
      int i = 10;

      //range gate
      params.maxRangeGate = (value[i++] & 0xFF | (value[i++] & 0xFF) << 8
          | (value[i++] & 0xFF) << 16 | (value[i++] & 0xFF) << 24);

      //disappearance delay
      params.targetDisappearanceDelay = (value[i++] & 0xFF | (value[i++] & 0xFF) << 8
          | (value[i++] & 0xFF) << 16 | (value[i++] & 0xFF) << 24);

      //trigger params
      for (int j = 0; j < gateCount; j++) {
        // The top byte is masked with a long (0xFFl), so the whole value is computed as a long.
        // Readings of 2^31 or more therefore stay positive instead of wrapping to a negative int.
        long energy = (value[i++] & 0xFF | (value[i++] & 0xFF) << 8
            | (value[i++] & 0xFF) << 16 | (value[i++] & 0xFFl) << 24);
        // Converts linear energy to decibels, e.g. an energy of 1000 gives 30.0. An energy of 0
        // makes log10 return negative infinity, so that value is stored.
        params.triggerEnergyOfRangeGate[j] = (float) (10 * Math.log10(energy) + 0.000001);
      }

      //maintain params
      for (int j = 0; j < gateCount; j++) {
        // Maintain values follow all trigger values in the reply and are converted the same way.
        long energy = (value[i++] & 0xFF | (value[i++] & 0xFF) << 8
            | (value[i++] & 0xFF) << 16 | (value[i++] & 0xFFl) << 24);
        params.maintainEnergyOfRangeGate[j] = (float) (10 * Math.log10(energy) + 0.000001);
      }

      return params;
    } else {
      return null;
    }
  }

  /**
   * Frame layout: bytes 0–3 hold the header FD FC FB FA, bytes 4–5 the payload length (low byte
   * first), then the payload, then the trailer 04 03 02 01. The frame is always 10 bytes longer
   * than the payload, e.g. a 2-byte payload gives a 12-byte frame. A null payload throws
   * NullPointerException at value.length.
   */
  public static byte[] buildSendCmd(byte[] value) {
    byte[] res = new byte[4 + 2 + value.length + 4];
    res[0] = (byte) 0xFD;
    res[1] = (byte) 0xFC;
    res[2] = (byte) 0xFB;
    res[3] = (byte) 0xFA;

    // The length counts only payload bytes and keeps only its low 16 bits.
    res[4] = (byte) (value.length & 0xFF);
    res[5] = (byte) ((value.length >>> 8) & 0xFF);

    System.arraycopy(value, 0, res, 6, value.length);

    res[res.length - 4] = 0x04;
    res[res.length - 3] = 0x03;
    res[res.length - 2] = 0x02;
    res[res.length - 1] = 0x01;

    return res;
  }

  public static byte[] getDisableEditCmd() {
    // 0xFE >>> 8 is 0, so the payload is FE 00.
    return buildSendCmd(new byte[]{(byte) (disableEdit & 0xFF), (byte) (disableEdit >>> 8)});
  }

  public static byte[] getEnableEditCmd() {
    // After the command word, the enable-edit payload carries a further word, 0x0001, sent low
    // byte first.
    return buildSendCmd(new byte[]{(byte) (enableEdit & 0xFF), (byte) (enableEdit >>> 8), 0x01, 0x00});
  }

  public static byte[] getFactoryResetCmd() {
    return buildSendCmd(new byte[]{(byte) (factoryReset & 0xFF), (byte) (factoryReset >>> 8)});
  }

  /**
   * 所有参数为16个
   */
  public static byte[] getReadAllRadarParams16Cmd() {
    // The payload holds a 2-byte command word plus 34 two-byte indexes: 70 bytes, which become an
    // 80-byte frame. The indexes run max range gate, delay, 16 trigger, 16 maintain, the same
    // order in which allParamsRevert reads the reply.
    byte[] res = new byte[2 + (2 + 16 * 2) * 2];
    int i = 0;

    //cmd
    res[i++] = (byte) (readRadarParams & 0xFF);
    res[i++] = (byte) (readRadarParams >>> 8);

    //range gate index
    res[i++] = (byte) (Rd03CmdUtils.maxDistanceGate & 0xFF);
    res[i++] = (byte) (Rd03CmdUtils.maxDistanceGate >>> 8);

    //disappearance delay index
    res[i++] = (byte) (Rd03CmdUtils.targetDisappearanceDelay & 0xFF);
    res[i++] = (byte) (Rd03CmdUtils.targetDisappearanceDelay >>> 8);

    //trigger index
    res[i++] = (byte) (triggerGate[0] & 0xFF);
    res[i++] = (byte) (triggerGate[0] >>> 8);
    res[i++] = (byte) (triggerGate[1] & 0xFF);
    res[i++] = (byte) (triggerGate[1] >>> 8);
    res[i++] = (byte) (triggerGate[2] & 0xFF);
    res[i++] = (byte) (triggerGate[2] >>> 8);
    res[i++] = (byte) (triggerGate[3] & 0xFF);
    res[i++] = (byte) (triggerGate[3] >>> 8);
    res[i++] = (byte) (triggerGate[4] & 0xFF);
    res[i++] = (byte) (triggerGate[4] >>> 8);
    res[i++] = (byte) (triggerGate[5] & 0xFF);
    res[i++] = (byte) (triggerGate[5] >>> 8);
    res[i++] = (byte) (triggerGate[6] & 0xFF);
    res[i++] = (byte) (triggerGate[6] >>> 8);
    res[i++] = (byte) (triggerGate[7] & 0xFF);
    res[i++] = (byte) (triggerGate[7] >>> 8);
    res[i++] = (byte) (triggerGate[8] & 0xFF);
    res[i++] = (byte) (triggerGate[8] >>> 8);
    res[i++] = (byte) (triggerGate[9] & 0xFF);
    res[i++] = (byte) (triggerGate[9] >>> 8);
    res[i++] = (byte) (triggerGate[10] & 0xFF);
    res[i++] = (byte) (triggerGate[10] >>> 8);
    res[i++] = (byte) (triggerGate[11] & 0xFF);
    res[i++] = (byte) (triggerGate[11] >>> 8);
    res[i++] = (byte) (triggerGate[12] & 0xFF);
    res[i++] = (byte) (triggerGate[12] >>> 8);
    res[i++] = (byte) (triggerGate[13] & 0xFF);
    res[i++] = (byte) (triggerGate[13] >>> 8);
    res[i++] = (byte) (triggerGate[14] & 0xFF);
    res[i++] = (byte) (triggerGate[14] >>> 8);
    res[i++] = (byte) (triggerGate[15] & 0xFF);
    res[i++] = (byte) (triggerGate[15] >>> 8);

    //maintain index
    res[i++] = (byte) (maintainGate[0] & 0xFF);
    res[i++] = (byte) (maintainGate[0] >>> 8);
    res[i++] = (byte) (maintainGate[1] & 0xFF);
    res[i++] = (byte) (maintainGate[1] >>> 8);
    res[i++] = (byte) (maintainGate[2] & 0xFF);
    res[i++] = (byte) (maintainGate[2] >>> 8);
    res[i++] = (byte) (maintainGate[3] & 0xFF);
    res[i++] = (byte) (maintainGate[3] >>> 8);
    res[i++] = (byte) (maintainGate[4] & 0xFF);
    res[i++] = (byte) (maintainGate[4] >>> 8);
    res[i++] = (byte) (maintainGate[5] & 0xFF);
    res[i++] = (byte) (maintainGate[5] >>> 8);
    res[i++] = (byte) (maintainGate[6] & 0xFF);
    res[i++] = (byte) (maintainGate[6] >>> 8);
    res[i++] = (byte) (maintainGate[7] & 0xFF);
    res[i++] = (byte) (maintainGate[7] >>> 8);
    res[i++] = (byte) (maintainGate[8] & 0xFF);
    res[i++] = (byte) (maintainGate[8] >>> 8);
    res[i++] = (byte) (maintainGate[9] & 0xFF);
    res[i++] = (byte) (maintainGate[9] >>> 8);
    res[i++] = (byte) (maintainGate[10] & 0xFF);
    res[i++] = (byte) (maintainGate[10] >>> 8);
    res[i++] = (byte) (maintainGate[11] & 0xFF);
    res[i++] = (byte) (maintainGate[11] >>> 8);
    res[i++] = (byte) (maintainGate[12] & 0xFF);
    res[i++] = (byte) (maintainGate[12] >>> 8);
    res[i++] = (byte) (maintainGate[13] & 0xFF);
    res[i++] = (byte) (maintainGate[13] >>> 8);
    res[i++] = (byte) (maintainGate[14] & 0xFF);
    res[i++] = (byte) (maintainGate[14] >>> 8);
    res[i++] = (byte) (maintainGate[15] & 0xFF);
    res[i++] = (byte) (maintainGate[15] >>> 8);

    return buildSendCmd(res);
  }


  /**
   * 所有参数中N取8
   */
  public static byte[] getReadAllRadarParams8Cmd() {
    // Same layout with only gates 0–7: 2 + 18 × 2 = 38 payload bytes.
    byte[] res = new byte[2 + (2 + 8 * 2) * 2];
    int i = 0;

    //cmd
    res[i++] = (byte) (readRadarParams & 0xFF);
    res[i++] = (byte) (readRadarParams >>> 8);

    //range gate index
    res[i++] = (byte) (Rd03CmdUtils.maxDistanceGate & 0xFF);
    res[i++] = (byte) (Rd03CmdUtils.maxDistanceGate >>> 8);

    //disappearance delay index
    res[i++] = (byte) (Rd03CmdUtils.targetDisappearanceDelay & 0xFF);
    res[i++] = (byte) (Rd03CmdUtils.targetDisappearanceDelay >>> 8);

    //trigger index
    res[i++] = (byte) (triggerGate[0] & 0xFF);
    res[i++] = (byte) (triggerGate[0] >>> 8);
    res[i++] = (byte) (triggerGate[1] & 0xFF);
    res[i++] = (byte) (triggerGate[1] >>> 8);
    res[i++] = (byte) (triggerGate[2] & 0xFF);
    res[i++] = (byte) (triggerGate[2] >>> 8);
    res[i++] = (byte) (triggerGate[3] & 0xFF);
    res[i++] = (byte) (triggerGate[3] >>> 8);
    res[i++] = (byte) (triggerGate[4] & 0xFF);
    res[i++] = (byte) (triggerGate[4] >>> 8);
    res[i++] = (byte) (triggerGate[5] & 0xFF);
    res[i++] = (byte) (triggerGate[5] >>> 8);
    res[i++] = (byte) (triggerGate[6] & 0xFF);
    res[i++] = (byte) (triggerGate[6] >>> 8);
    res[i++] = (byte) (triggerGate[7] & 0xFF);
    res[i++] = (byte) (triggerGate[7] >>> 8);

    //maintain index
    res[i++] = (byte) (maintainGate[0] & 0xFF);
    res[i++] = (byte) (maintainGate[0] >>> 8);
    res[i++] = (byte) (maintainGate[1] & 0xFF);
    res[i++] = (byte) (maintainGate[1] >>> 8);
    res[i++] = (byte) (maintainGate[2] & 0xFF);
    res[i++] = (byte) (maintainGate[2] >>> 8);
    res[i++] = (byte) (maintainGate[3] & 0xFF);
    res[i++] = (byte) (maintainGate[3] >>> 8);
    res[i++] = (byte) (maintainGate[4] & 0xFF);
    res[i++] = (byte) (maintainGate[4] >>> 8);
    res[i++] = (byte) (maintainGate[5] & 0xFF);
    res[i++] = (byte) (maintainGate[5] >>> 8);
    res[i++] = (byte) (maintainGate[6] & 0xFF);
    res[i++] = (byte) (maintainGate[6] >>> 8);
    res[i++] = (byte) (maintainGate[7] & 0xFF);
    res[i++] = (byte) (maintainGate[7] >>> 8);

    return buildSendCmd(res);
  }

  /**
   * Each vararg index becomes a 2-byte little-endian word after the command word, keeping only its
   * low 16 bits. With no indexes, the payload is just the command word.
   */
  public static byte[] getReadRadarParamsCmd(int ... index) {
    byte[] res = new byte[2 + index.length * 2];
    int i = 0;

    //cmd
    res[i++] = (byte) (readRadarParams & 0xFF);
    res[i++] = (byte) (readRadarParams >>> 8);

    for (int j : index) {
      res[i++] = (byte) (j & 0xFF);
      res[i++] = (byte) (j >>> 8);
    }

    return buildSendCmd(res);
  }

  public static byte[] getRebootCmd() {
    return buildSendCmd(new byte[]{(byte) (reboot & 0xFF), (byte) (reboot >>> 8)});
  }


  /**
   * Reads manufacturer data registered under company ID 0xFFFF. Byte 4 equal to 1 gives "0.24",
   * and any other value gives "0.70". A null result, or data that is absent or shorter than 5
   * bytes, gives null.
   */
  public static String getResolution(ScanResult result) {
    if (null == result) {
      return null;
    }

    byte[] manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData(0xFFFF);
    if (manufacturerSpecificData == null || manufacturerSpecificData.length < 5) {
      return null;
    }

    if (1 == manufacturerSpecificData[4]) {
      return "0.24";
    } else {
      return "0.70";
    }
  }

  /**
   * Returns byte 4 of the same manufacturer data unchanged, or -1 when it cannot be read. A device
   * byte of 0xFF also reads as -1, so the two cases cannot be told apart.
   */
  public static byte getResolutionFlag(ScanResult result) {
    if (null == result) {
      return -1;
    }

    byte[] manufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData(0xFFFF);
    if (manufacturerSpecificData == null || manufacturerSpecificData.length < 5) {
      return -1;
    }

    return manufacturerSpecificData[4];
  }


  /**
   * With an empty payload, the frame is 10 bytes: header, a length of 0, and the trailer.
   */
  public static byte[] getSaveCmd() {
    return buildSendCmd(new byte[]{});
  }

  public static byte[] getSetDebugModeCmd() {
    return getSetSystemParamsCmd(0x0000, new byte[]{});
  }

  /**
   * Converts decibels back to linear with 10^(v/10), truncated to a long, e.g. 30 dB gives 1000.
   * This is the inverse of the conversion in allParamsRevert. A gate outside 0–15 throws
   * IllegalArgumentException before anything is built.
   */
  public static byte[] getSetEnergyCmd(byte index, float triggerV, float maintainV) {

    if (index > 15 || index < 0) {
      throw new IllegalArgumentException("gateIndex not in [0 ~ 15]");
    }

    long triggerValue = (long) Math.pow(10, triggerV / 10.0f);
    long maintainValue = (long) Math.pow(10, maintainV / 10.0f);

    byte[] value;

    // Each entry is a 2-byte index plus a 4-byte value. Setting gate 15, or running in 8-gate
    // mode, gives two entries (this gate's trigger and maintain): 14 bytes. Otherwise a third
    // entry resends gate 15's stored maintain value: 20 bytes.
    if (15 == index || 8 == Rd03Cmd.getSharedInstance().gateCount) {
      value = new byte[2 + (3 + 3) * 2];
    } else {
      value = new byte[2 + (3 + 3 + 3) * 2];
    }

    int i = 0;

    //cmd
    value[i++] = (byte) (setRadarParams & 0xFF);
    value[i++] = (byte) (setRadarParams >>> 8);

    value[i++] = (byte) (triggerGate[index] & 0xFF);
    value[i++] = (byte) (triggerGate[index] >>> 8);
    // Only the low 32 bits of the linear value are sent, low byte first.
    value[i++] = (byte) (triggerValue & 0xFF);
    value[i++] = (byte) ((triggerValue >>> 8) & 0xFF);
    value[i++] = (byte) ((triggerValue >>> 16) & 0xFF);
    value[i++] = (byte) ((triggerValue >>> 24) & 0xFF);

    value[i++] = (byte) (maintainGate[index] & 0xFF);
    value[i++] = (byte) (maintainGate[index] >>> 8);
    value[i++] = (byte) (maintainValue & 0xFF);
    value[i++] = (byte) ((maintainValue >>> 8) & 0xFF);
    value[i++] = (byte) ((maintainValue >>> 16) & 0xFF);
    value[i++] = (byte) ((maintainValue >>> 24) & 0xFF);

    // True only in the 20-byte layout, where 14 bytes have been filled so far.
    if (value.length > i) {
      //resend the recorded maintain value of gate 15
      value[i++] = (byte) (maintainGate[15] & 0xFF);
      value[i++] = (byte) (maintainGate[15] >>> 8);
      value[i++] = saveCmdValue[0];
      value[i++] = saveCmdValue[1];
      value[i++] = saveCmdValue[2];
      value[i++] = saveCmdValue[3];
    }

    // Payload bytes 10–13 are the maintain value: 2 bytes of command word, a 6-byte trigger entry,
    // then the 2-byte maintain index. Copying them here lets later 16-gate set commands for other
    // gates resend gate 15's maintain value.
    if (15 == index) {
      //record save value
      System.arraycopy(value, 8 + 2, saveCmdValue, 0, 4);
    }

    return buildSendCmd(value);
  }

  /**
   * The gate value fills the low byte of a little-endian 32-bit field, with zeros above it. In
   * 16-gate mode, getSetRadarParamsCmd also appends the stored gate-15 maintain entry.
   */
  public static byte[] getSetMaxRangeGateCmd(byte value) {
    return getSetRadarParamsCmd(maxDistanceGate, new byte[]{value, 0, 0, 0});
  }


  public static byte[] getSetNormalModeCmd() {
    return getSetSystemParamsCmd(0x0000, new byte[]{});
  }

  /**
   * Reads value[0] through value[3] as the 4-byte field, so value needs at least 4 bytes. 8-gate
   * mode sends one 6-byte entry (8-byte payload). Otherwise a second entry follows under
   * maintainGate[15] with the bytes in saveCmdValue (14-byte payload).
   */
  public static byte[] getSetRadarParamsCmd(int index, byte[] value) {

    if (8 == Rd03Cmd.getSharedInstance().gateCount) {
      return buildSendCmd(new byte[]{
          (byte) (setRadarParams & 0xFF), (byte) (setRadarParams >>> 8),

          (byte) (index & 0xFF), (byte) (index >>> 8), value[0], value[1], value[2], value[3]
      });
    } else {
      //cmd
      byte[] res = new byte[2 + (3 + 3) * 2];
      int i = 0;
      res[i++] = (byte) (setRadarParams & 0xFF);
      res[i++] = (byte) (setRadarParams >>> 8);

      res[i++] = (byte) (index & 0xFF);
      res[i++] = (byte) (index >>> 8);
      res[i++] = value[0];
      res[i++] = value[1];
      res[i++] = value[2];
      res[i++] = value[3];

      res[i++] = (byte) (maintainGate[15] & 0xFF);
      res[i++] = (byte) (maintainGate[15] >>> 8);
      res[i++] = saveCmdValue[0];
      res[i++] = saveCmdValue[1];
      res[i++] = saveCmdValue[2];
      res[i++] = saveCmdValue[3];

      return buildSendCmd(res);
    }
  }

  public static byte[] getSetReportingModeCmd() {
    return getSetSystemParamsCmd(0x0000, new byte[]{});
  }


  /**
   * The payload is 8 bytes: command word, 2-byte index, then exactly value[0..3]. Any further
   * bytes in value are ignored.
   */
  public static byte[] getSetSystemParamsCmd(int index, byte[] value) {
    return buildSendCmd(new byte[]{
        (byte) (setSystemParams & 0xFF), (byte) (setSystemParams >>> 8),

        (byte) (index & 0xFF), (byte) ((index >>> 8) & 0xFF),

        value[0], value[1], value[2], value[3]
    });
  }

  /**
   * Seconds are encoded as a 32-bit little-endian value, e.g. 300 (0x12C) becomes 2C 01 00 00.
   */
  public static byte[] getSetTargetDisappearanceDelayCmd(int second) {
    return getSetRadarParamsCmd(targetDisappearanceDelay, new byte[]{(byte) (second & 0xFF), (byte) ((second >>> 8) & 0xFF),
        (byte) ((second >>> 16) & 0xFF), (byte) ((second >>> 24) & 0xFF)});
  }

  /**
   * Matches a frame that starts AA BF 10 14 and ends FD FC FB FA.
   */
  public static boolean isDebugModeData(byte[] value) {
    if ((byte) 0xAA == value[0] && (byte) 0xBF == value[1]
        && 0x10 == value[2] && 0x14 == value[3]

        && (byte) 0xFD == value[value.length - 4] && (byte) 0xFC == value[value.length - 3]
        && (byte) 0xFB == value[value.length - 2] && (byte) 0xFA == value[value.length - 1]) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Success requires at least 10 bytes, a reply command word at offsets 6–7 equal to 0x01FE, and a
   * status word at offsets 8–9 of 0.
   */
  public static boolean isDisableEditCmdAckSuccess(byte[] value) {
    if (null == value || value.length < 10) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((ackCmd | disableEdit) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  /**
   * Same check against reply command word 0x01FF.
   */
  public static boolean isEnableEditCmdAckSuccess(byte[] value) {
    if (null == value || value.length < 10) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((ackCmd | enableEdit) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  /**
   * Same check against reply command word 0x01B1.
   */
  public static boolean isFactoryResetCmdAckSuccess(byte[] value) {
    if (null == value || value.length < 10) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((0x0100 | factoryReset) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  /**
   * Same check against reply command word 0x0108, but requires at least 14 bytes.
   */
  public static boolean isReadRadarParamsCmdAckSuccess(byte[] value) {
    if (null == value || value.length < 10 + 4) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((0x0100 | readRadarParams) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  /**
   * Same check against reply command word 0x01B0.
   */
  public static boolean isRebootCmdAckSuccess(byte[] value) {
    if (null == value || value.length < 10) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((0x0100 | reboot) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  /**
   * In 8-gate mode, reports arrive as text. Otherwise they are binary frames with header F4 F3 F2
   * F1 and trailer F8 F7 F6 F5, which need at least 8 bytes.
   */
  public static boolean isReportingData(byte[] value) {
    boolean result = false;
    if (null == value) {
      return false;
    }

    if (Rd03Cmd.getSharedInstance().gateCount == 8) {
      // Decoded with the platform default charset.
      String str = new String(value);
      if (!TextUtils.isEmpty(str) && (str.startsWith("") || str.startsWith("OFF"))) {
        result = true;
      } else {
        result = false;
      }
    } else {

      if (value.length < 8) {
        return false;
      }

      if ((byte) 0xF4 == value[0] && (byte) 0xF3 == value[1]
          && (byte) 0xF2 == value[2] && (byte) 0xF1 == value[3]

          && (byte) 0xF8 == value[value.length - 4] && (byte) 0xF7 == value[value.length - 3]
          && (byte) 0xF6 == value[value.length - 2] && (byte) 0xF5 == value[value.length - 1]) {
        result = true;
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Needs 14 bytes and reply command word 0x0107 with status 0.
   */
  public static boolean isSetRadarParamsAckSuccess(byte[] value) {
    if (null == value || value.length < 10 + 4) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((0x0100 | setRadarParams) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  /**
   * Needs 14 bytes and reply command word 0x0112 with status 0.
   */
  public static boolean isSetSystemParamsAckSuccess(byte[] value) {
    if (null == value || value.length < 10 + 4) {
      return false;
    }
    int cmdType = value[6] & 0xFF | (value[7] & 0xFF) << 8;
    if ((0x0100 | setSystemParams) != cmdType) {
      return false;
    }

    if (0x0000 != (value[8] & 0xFF | (value[9] & 0xFF) << 8)) {
      return false;
    }

    return true;
  }

  public static Rd03ReportingData reportingDataRevert(byte[] value) {
    if (8 == Rd03Cmd.getSharedInstance().gateCount) {
      // text report, distance follows the ':'
      if (null != value && value.length >= 3) {
        Rd03ReportingData data = new Rd03ReportingData();
        String str = new String(value);
        str = str.trim();

        if (str.startsWith("")) {
          data.targetState = 1;

          // A distance is parsed only when the first ':' appears after index 5. The trimmed text
          // after it must be an integer, or Integer.parseInt throws NumberFormatException.
          if (str.indexOf(':') > 5) {
            data.targetDistance = Integer.parseInt(str.substring(str.indexOf(':') + 1)
                .trim());
          }
        } else {
          data.targetState = 0;
        }

        return data;
      } else {
        return null;
      }
    } else {
      if (null != value && value.length >= 10) {

        // len counts the bytes from offset 6: 1 state byte, a 2-byte distance, then 2 bytes per
        // gate energy. The energy count is therefore (len - 3) / 2, e.g. 16 when len is 35.
        int len = (value[4] & 0xFF | (value[5] & 0xFF) << 8);

        // Rejects a len under 3, or a frame too short to hold every energy. The last energy ends
        // at 9 + ((len - 3) / 2) × 2, so len 35 needs 41 bytes.
        if (len < 3 || 9 + ((len - 3) / 2) * 2 > value.length) {
          return null;
        }

        Rd03ReportingData data = new Rd03ReportingData();

        data.targetState = value[6];

        data.targetDistance = (value[7] & 0xFF | (value[8] & 0xFF) << 8);

        int i = 9;
        float[] energyArray = new float[(len - 3) / 2];
        int j = 0;
        // i runs from 9 up to len + 5 in steps of 2. For len 35 that is offsets 9, 11, …, 39: 16
        // reads, matching the array size. An odd len also stays inside the array.
        while (i < len + 5) {
          // Each energy is a 16-bit little-endian value converted to decibels, e.g. 100 gives
          // 20.0. A value of 0 gives negative infinity.
          energyArray[j++] =
              (float) (10 * Math.log10((value[i] & 0xFF | (value[i + 1] & 0xFF) << 8)));
          i += 2;
        }
        data.gateEnergy = energyArray;

        return data;
      } else {
        return null;
      }
    }
  }
}
