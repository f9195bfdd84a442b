package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/** Wakes the thread sending the OTA file: kind 0 after a send round, kind 1 after a resend. */
public final class ResendOtaTask implements Runnable {

    public final RadarBLEManager manager;
    public final int kind;

    public ResendOtaTask(RadarBLEManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RadarBLEManager.notifySendFileWaiterAfterSend(manager);
                break;
            default:
                RadarBLEManager.notifySendFileWaiter(manager);
                break;
        }
    }
}
