/*
 * Checks raw radar byte packets for the BLE layers that use it. accept tests the fixed marker
 * bytes at both ends of a frame. validate tests whether a command acknowledgment reports success,
 * either through the SDK helper classes or through an inline check of bytes 6 to 9. The final mode
 * field, set at construction, picks the layout or test, so one instance can serve as the packet
 * filter and as each of the three response-validator interfaces it implements.
 */
package app.radar.ui;

import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;


import app.radar.ble.BleConnection;
import app.radar.ble3.RadarBleManager;
import app.radar.settings.RadarBleClient;
import app.radar.BleCommandSender;

/**
 * mode selects the frame format. accept applies the same eight-byte check for modes 0 and 2
 * and treats every other mode like 1. validate has its own mode mapping.
 */
public final class FrameValidator implements BleConnection.PacketFilter, RadarBleClient.ResponseValidator, BleCommandSender.ResponseValidator, RadarBleManager.ResponseValidator {

    public final int mode;

    public FrameValidator(int i) {
        this.mode = i;
    }

    @Override
    public final boolean accept(byte[] data) {
        switch (this.mode) {
            case 2:
                // Needs at least four bytes: a null or shorter array throws instead of returning
                // false.
                if (-12 != data[0] || -13 != data[1] || -14 != data[2] || -15 != data[3] || -8 != data[data.length - 4] || -9 != data[data.length - 3] || -10 != data[data.length - 2] || -11 != data[data.length - 1]) {
                    return false;
                }
                break;
            case 1:
            default:
                // Only two bytes at each end are compared, so at least two bytes are required and
                // nothing in between is inspected.
                if (-86 != data[0] || -86 != data[1] || 85 != data[data.length - 2] || 85 != data[data.length - 1]) {
                    return false;
                }
                break;
            case 0:
                if (-12 != data[0] || -13 != data[1] || -14 != data[2] || -15 != data[3] || -8 != data[data.length - 4] || -9 != data[data.length - 3] || -10 != data[data.length - 2] || -11 != data[data.length - 1]) {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public final boolean validate(byte[] data) {
        switch (this.mode) {
            case 5:
                // Modes 4 to 9 all use the same read-parameters check.
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 6:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 7:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 8:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 9:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            case 10:
                return Rd03eRangingCmdUtils.isSetDistanceAndUnmannedDurationCmdAckSuccess(data);
            case 11:
                return Rd03eRangingCmdUtils.isSetClutterSuppressionCoefficientCmdAckSuccess(data);
            case 12:
                return Rd03eRangingCmdUtils.isSetABFilterCoefficientCmdAckSuccess(data);
            case 13:
                // Bytes 6 and 7 are read low byte first and must make 369, and bytes 8 and 9 must
                // be zero. For example, data[6]=113 and data[7]=1 give 1<<8|113 = 369. A null
                // array or one under 14 bytes returns false rather than throwing.
                return (data == null || data.length < 14 || ((data[7] & 255) << 8 | (data[6] & 255)) != 369 || data[8] != 0 || data[9] != 0) ? false : true;
            case 4:
                return Rd03CmdUtils.isReadRadarParamsCmdAckSuccess(data);
            default:
                // Same test expecting 373 (data[6]=117, data[7]=1), used for modes 0 to 3 and any
                // mode not listed.
                return (data == null || data.length < 14 || ((data[7] & 255) << 8 | (data[6] & 255)) != 373 || data[8] != 0 || data[9] != 0) ? false : true;
        }
    }
}
