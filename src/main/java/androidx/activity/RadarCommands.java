package androidx.activity;

import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

/**
 * The Rd-03 gate count the app works with, the Rd-03 set-param request that depends on it, and the
 * ack check of a command the code does not name.
 * Frame: FD FC FB FA | len (LE16) | payload | 04 03 02 01.
 */
public final class RadarCommands {

    /** Rd-03 gate count: 8 (text reports) or 16 (binary reports); set from the advertisement. */
    public static int rd03GateCount = 16;

    private static final int SET_RADAR_PARAMS = 0x0007;

    private RadarCommands() {
    }

    /** Rd-03 set-param request; with 16 gates the stored gate-15 maintain value goes along. */
    public static byte[] rd03SetParamCmd(byte[] value, int id) {
        if (rd03GateCount == 8) {
            return Rd03CmdUtils.buildSendCmd(new byte[]{
                    (byte) (SET_RADAR_PARAMS & 0xFF), (byte) (SET_RADAR_PARAMS >>> 8),
                    (byte) (id & 0xFF), (byte) (id >>> 8), value[0], value[1], value[2], value[3]
            });
        }
        return Rd03CmdUtils.buildSendCmd(new byte[]{
                (byte) (SET_RADAR_PARAMS & 0xFF), (byte) (SET_RADAR_PARAMS >>> 8),
                (byte) (id & 0xFF), (byte) (id >>> 8), value[0], value[1], value[2], value[3],
                (byte) (Rd03CmdUtils.maintainGate[15] & 0xFF), (byte) (Rd03CmdUtils.maintainGate[15] >>> 8),
                Rd03CmdUtils.saveCmdValue[0], Rd03CmdUtils.saveCmdValue[1], Rd03CmdUtils.saveCmdValue[2],
                Rd03CmdUtils.saveCmdValue[3]
        });
    }

    /** Ack check of CmdAckRunnable kind 14, whose command the code does not name: never a success. */
    public static boolean isUnknownCommandAck(byte[] ack) {
        return false;
    }
}
