package app.radar.ble3;

import app.click.RadarTaskRunnable;
import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

/**
 * Second step after the enable-edit request. Tag 0 reads all parameters on the worker pool
 * (RadarTaskRunnable 11, which leaves edit mode at its end); tag 1 sends the reboot frame
 * (B0 00, ack 0x01B0). A failed first step reaches the callback as 10000.
 */
public final class RequestCallback implements BleConnection.ResultCallback {
    public final int tag;
    public final RadarBleManager manager;
    public final BleConnection.ResultCallback callback;

    public RequestCallback(RadarBleManager manager, BleConnection.ResultCallback callback, int tag) {
        this.tag = tag;
        this.manager = manager;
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
        switch (tag) {
            case 0:
                manager.link.executor.execute(new RadarTaskRunnable(11, manager, callback));
                return;
            default:
                if (manager.link.gatt == null) {
                    return;
                }
                ErrorCallbackRunnable timeoutTask = new ErrorCallbackRunnable(15, callback);
                manager.link.characteristic.setValue(Rd03lCmdUtils.buildSendCmd(new byte[]{(byte) 0xB0, 0}));
                manager.link.gatt.writeCharacteristic(manager.link.characteristic);
                manager.link.handler.postDelayed(timeoutTask, 3000);
                manager.connection.dataListener = new AckReplyHandler(manager, timeoutTask, callback, 3);
        }
    }
}
