/*
 * Writes the frame over the manager's GATT link and then waits for the reply. It arms a 3000 ms
 * timeout on the link handler. It also installs an AckReplyHandler as the connection's data
 * listener; when a reply arrives, that handler cancels the same timeout task and checks the ack on
 * the worker pool.
 */
package app.radar.ble3;

import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

/**
 * Second step of a general-parameter write: after enable-edit succeeds it sends the six values as
 * one 0x70 frame (ack 0x0170). A failed first step reaches the callback as 10000.
 */
public final class GeneralParamsWriteCallback implements BleConnection.ResultCallback {
    public final RadarBleManager manager;
    public final float maxDistance;
    public final float offset;
    public final int unmannedDuration;
    public final float statusFrequency;
    public final float distanceFrequency;
    public final int mode;
    public final BleConnection.ResultCallback callback;

    public GeneralParamsWriteCallback(RadarBleManager manager, float maxDistance, float offset, int unmannedDuration,
        float statusFrequency, float distanceFrequency, int mode, BleConnection.ResultCallback callback) {
        this.manager = manager;
        this.maxDistance = maxDistance;
        this.offset = offset;
        this.unmannedDuration = unmannedDuration;
        this.statusFrequency = statusFrequency;
        this.distanceFrequency = distanceFrequency;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onResult(int error, Object result) {
        if (error != 0) {
            if (callback != null) {
                callback.onResult(10000, null);
            }
            return;
        }
        // Without a GATT object, no frame is written and no timeout is armed.
        if (manager.link.gatt == null) {
            return;
        }
        ErrorCallbackRunnable timeoutTask = new ErrorCallbackRunnable(15, callback);
        // The value must be set before writeCharacteristic, because the write sends whatever value
        // the characteristic holds at that moment.
        manager.link.characteristic.setValue(Rd03lCmdUtils.getSetRadarGeneralParamsCmd(maxDistance, offset,
            unmannedDuration, statusFrequency, distanceFrequency, mode));
        manager.link.gatt.writeCharacteristic(manager.link.characteristic);
        manager.link.handler.postDelayed(timeoutTask, 3000);
        // Tag 4 falls into AckReplyHandler's default case, which checks the reply with
        // AckCheckTask and code 13.
        manager.connection.dataListener = new AckReplyHandler(manager, timeoutTask, callback, 4);
    }
}
