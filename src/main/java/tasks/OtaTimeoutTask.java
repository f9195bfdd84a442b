/*
 * Runs when the wait for an OTA round acknowledgement ends without one. It passes the manager, the
 * progress listener and the result callback to the manager's failure handler for either the resend
 * phase or the send phase.
 */
package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/** No round ack within the wait: kind 0 during a resend, kind 1 during the send. */
public final class OtaTimeoutTask implements Runnable {

    public final RadarBLEManager manager;
    public final RadarBLEManager.UpgradeProgress progress;
    public final RadarBLEManager.LeResponse callback;
    public final int kind;

    public OtaTimeoutTask(RadarBLEManager manager, RadarBLEManager.UpgradeProgress progress,
                          RadarBLEManager.LeResponse callback, int kind) {
        this.manager = manager;
        this.progress = progress;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RadarBLEManager.handleResendFailure(manager, progress, callback);
                break;
            // Any kind other than 0 is handled as a send-phase timeout.
            default:
                RadarBLEManager.handleSendFileFailure(manager, progress, callback);
                break;
        }
    }
}
