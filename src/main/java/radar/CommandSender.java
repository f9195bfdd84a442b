/*
 * Writes engineering-mode open and close commands to the radar's GATT characteristic and sets up
 * how the reply is handled. Each call writes the frame, posts a 3000 ms timeout task on the
 * connection handler, and installs a ResponseHandler as the client's data listener, so a later
 * call replaces the earlier listener. The client and write target are captured from the active
 * connection when the object is built.
 */
package radar;

import android.annotation.SuppressLint;

import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import app.click.RadarTaskRunnable;
import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

@SuppressLint("MissingPermission")
public final class CommandSender {

    static final int PACKET_SOFT_TIMEOUT = 3000;
    public static CommandSender instance;
    public final BleConnection client = BleConnection.activeInstance;
    /**
     * Null when no connection was active at construction; the methods below need it non-null.
     */
    public final BleConnection.BleWriteTarget writeTarget = null != client ? client.writeTarget : null;

    public void openEngineeringMode(final BleConnection.ResultCallback callback) {
        if (null == writeTarget.gatt) {
            return;
        }
        byte[] cmd = Rd03CmdUtils.buildSendCmd(new byte[]{(byte) 0xff, (byte) 0, (byte) 1, (byte) 0});
        writeTarget.characteristic.setValue(cmd);
        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
        final RadarTaskRunnable runnable = new RadarTaskRunnable(6, this, callback);
        writeTarget.handler.postDelayed(runnable, PACKET_SOFT_TIMEOUT);
        // The kind-2 handler cancels this exact runnable when a reply arrives, so the same
        // instance must be passed to both calls.
        client.dataListener = new ResponseHandler(this, runnable, callback, 2);
    }

    public void closeEngineeringMode() {
        if (null == writeTarget.gatt) {
            return;
        }
        final ErrorCallbackRunnable runnable = new ErrorCallbackRunnable(11, null);
        byte[] cmd = Rd03CmdUtils.buildSendCmd(new byte[]{(byte) 0xfe, (byte) 0});
        writeTarget.characteristic.setValue(cmd);
        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
        writeTarget.handler.postDelayed(runnable, PACKET_SOFT_TIMEOUT);
        client.dataListener = new ResponseHandler(this, runnable, null, 4);
    }
}
