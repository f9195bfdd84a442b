/*
 * Receives a notification payload during the OTA handshake and passes it to the manager handler
 * for the step named by kind. The handler also gets the timeout task tied to the same request and
 * the caller's result callback.
 */
package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/** OTA reply hook: kind 0 firmware version, 1 upgrade request, 2 firmware check. */
public final class ResponseNotifyCallback implements RadarBLEManager.LeNotify {

    public final RadarBLEManager manager;
    public final ResponseTimeoutTask timeoutTask;
    public final RadarBLEManager.LeResponse callback;
    public final int kind;

    public ResponseNotifyCallback(RadarBLEManager manager, ResponseTimeoutTask timeoutTask,
                                  RadarBLEManager.LeResponse callback, int kind) {
        this.manager = manager;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onLeNotify(byte[] data) {
        switch (kind) {
            case 0:
                RadarBLEManager.handleFirmwareVersionResponse(manager, timeoutTask, callback, data);
                break;
            case 1:
                RadarBLEManager.handleRequestUpgradeResponse(manager, timeoutTask, callback, data);
                break;
            // Kind 2, and any other value not listed, is treated as the firmware-check reply.
            default:
                RadarBLEManager.handleCheckFirmwareResponse(manager, timeoutTask, callback, data);
                break;
        }
    }
}
