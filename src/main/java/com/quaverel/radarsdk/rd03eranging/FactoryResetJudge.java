package com.quaverel.radarsdk.rd03eranging;

/**
 * Judges the ack of one factory-reset step; each step is acked with its set-command word. Kinds
 * 0-5 (reset inside edit mode) and 6-11 (plain reset) are the same six steps: distance and
 * unmanned duration, noise, clutter suppression, sliding window, AB filter, distance calibration.
 */
public final class FactoryResetJudge implements Rd03eRangingCmd.CmdAckJudge {

    public final int kind;

    public FactoryResetJudge(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean isCmdAckSuccess(byte[] response) {
        switch (kind % 6) {
            case 0:
                return Rd03eRangingCmdUtils.isSetDistanceAndUnmannedDurationCmdAckSuccess(response);
            case 1:
                return Rd03eRangingCmdUtils.isSetNoiseCoefficientCmdAckSuccess(response);
            case 2:
                return Rd03eRangingCmdUtils.isSetClutterSuppressionCoefficientCmdAckSuccess(response);
            case 3:
                return Rd03eRangingCmdUtils.isSetSlidingWindowLengthCmdAckSuccess(response);
            case 4:
                return Rd03eRangingCmdUtils.isSetABFilterCoefficientCmdAckSuccess(response);
            default:
                return Rd03eRangingCmdUtils.isSetDistanceCalibrationParametersAckSuccess(response);
        }
    }
}
