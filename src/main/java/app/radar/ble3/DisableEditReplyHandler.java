package app.radar.ble3;

import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

import app.radar.ble.BleConnection;

/**
 * Reply handler for the leave-edit frame (FE 00): it cancels the timeout and reports whether the
 * ack is 0x01FE. stopMeasurement passes no callback, so the reply is then only consumed.
 */
public final class DisableEditReplyHandler implements BleConnection.BytesCallback {
    public final int tag;
    public final RadarBleManager manager;
    public final Runnable timeoutTask;
    public final BleConnection.ResultCallback callback;

    public DisableEditReplyHandler(RadarBleManager manager, Runnable timeoutTask, BleConnection.ResultCallback callback, int tag) {
        this.tag = tag;
        this.manager = manager;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] data) {
        manager.link.handler.removeCallbacks(timeoutTask);
        if (callback != null) {
            callback.onResult(Rd03lCmdUtils.isDisableEditCmdAckSuccess(data) ? 0 : 10000, null);
        }
    }
}
