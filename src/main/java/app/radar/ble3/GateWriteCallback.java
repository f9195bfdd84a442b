/*
 * Handles the device's reply to a write of one gate's threshold and noise values. While the
 * activity is alive and result is 0, it stores thresholdA in params.thresholds and thresholdB in
 * params.gateNoise at the gate index. It then posts a GateUpdater for that gate. Other results
 * post a failure toast task with code 2.
 */
package app.radar.ble3;

import app.radar.ble.BleConnection;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

public final class GateWriteCallback implements BleConnection.ResultCallback {
    public final Rd03lParamSettingsActivity activity;
    public final int gate;
    public final int thresholdA;
    public final int thresholdB;

    public GateWriteCallback(Rd03lParamSettingsActivity activity, int gate, int thresholdA, int thresholdB) {
        this.activity = activity;
        this.gate = gate;
        this.thresholdA = thresholdA;
        this.thresholdB = thresholdB;
    }

    @Override
    public final void onResult(int result, Object extra) {
        Rd03lParamSettingsActivity activity = this.activity;
        int gate = this.gate;
        int thresholdA = this.thresholdA;
        int thresholdB = this.thresholdB;
        if (!activity.isDestroyedOrFinishing()) {
            if (result == 0) {
                // gate must be a valid index into both arrays, or this throws
                // ArrayIndexOutOfBoundsException.
                activity.params.thresholds[gate] = thresholdA;
                activity.params.gateNoise[gate] = thresholdB;
                activity.handler.post(new GateUpdater(activity, gate, 0));
                return;
            }
            activity.handler.post(new SendFailToast(activity, 2));
        }
    }
}
