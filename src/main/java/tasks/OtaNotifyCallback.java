package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/** Round ack hook: kind 0 during a resend, kind 1 during the send. The ack itself is read from otaUploadResult. */
public final class OtaNotifyCallback implements RadarBLEManager.LeNotify {

    public final RadarBLEManager manager;
    public final OtaTimeoutTask timeoutTask;
    public final int kind;

    public OtaNotifyCallback(RadarBLEManager manager, OtaTimeoutTask timeoutTask, int kind) {
        this.manager = manager;
        this.timeoutTask = timeoutTask;
        this.kind = kind;
    }

    @Override
    public final void onLeNotify(byte[] data) {
        switch (kind) {
            case 0:
                RadarBLEManager.handleResendAck(manager, timeoutTask, data);
                break;
            default:
                RadarBLEManager.handleSendFileAck(manager, timeoutTask, data);
                break;
        }
    }
}
