/*
 * Runnable that hands the caller's LeResult to one of two static manager report methods, picked by
 * kind. The unavailable-Bluetooth outcome is therefore delivered on whatever thread runs the task.
 */
package tasks;

import com.quaverel.radarsdk.LeResult;
import com.quaverel.radarsdk.RadarBLEManager;

/** Reports that Bluetooth cannot be used: kind 0 no adapter, kind 1 adapter not on. */
public final class ResultCallbackTask implements Runnable {

    public final LeResult result;
    public final int kind;

    public ResultCallbackTask(LeResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RadarBLEManager.reportConnectUnavailable(result);
                break;
            // Every kind other than 0 takes this branch.
            default:
                RadarBLEManager.reportConnectDeviceUnavailable(result);
                break;
        }
    }
}
