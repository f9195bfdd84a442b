/*
 * Reports a timed-out OTA request to the caller's callback, using the manager's report method for
 * the step named by kind. Unlike the reply hook, it needs no manager instance, only the callback.
 */
package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/** No OTA reply within the wait: kind 0 firmware version, 1 upgrade request, 2 firmware check. */
public final class ResponseTimeoutTask implements Runnable {

    public final int kind;
    public final RadarBLEManager.LeResponse callback;

    public ResponseTimeoutTask(int kind, RadarBLEManager.LeResponse callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RadarBLEManager.reportFirmwareVersionTimeout(callback);
                break;
            case 1:
                RadarBLEManager.reportRequestUpgradeTimeout(callback);
                break;
            // Kind 2, and any other value, reports the firmware-check timeout.
            default:
                RadarBLEManager.reportCheckFirmwareTimeout(callback);
                break;
        }
    }
}
