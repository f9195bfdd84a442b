package app.radar.ble3;

import app.radar.ble.AckCheckTask;
import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;

/**
 * Reply handler for one Rd03l command: it cancels the command's timeout and checks the ack on the
 * worker pool. Tag 0 is enable-edit (0x01FF), 1 the gate thresholds (0x0172), 2 the SNR values
 * (0x0174), 3 reboot (0x01B0) and any other tag the general parameters (0x0170).
 */
public final class AckReplyHandler implements BleConnection.BytesCallback {
    public final int tag;
    public final RadarBleManager manager;
    public final Runnable timeoutTask;
    public final BleConnection.ResultCallback callback;

    public AckReplyHandler(RadarBleManager manager, Runnable timeoutTask, BleConnection.ResultCallback callback, int tag) {
        this.tag = tag;
        this.manager = manager;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] data) {
        manager.link.handler.removeCallbacks(timeoutTask);
        if (callback == null) {
            return;
        }
        switch (tag) {
            case 0:
                manager.link.executor.execute(new CmdAckRunnable(data, callback, 12));
                return;
            case 1:
                manager.link.executor.execute(new AckCheckTask(data, callback, 14));
                return;
            case 2:
                manager.link.executor.execute(new CmdAckRunnable(data, callback, 15));
                return;
            case 3:
                manager.link.executor.execute(new CmdAckRunnable(data, callback, 13));
                return;
            default:
                manager.link.executor.execute(new AckCheckTask(data, callback, 13));
        }
    }
}
