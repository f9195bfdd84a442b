package app.radar.settings;

import android.annotation.SuppressLint;

import androidx.activity.RadarCommands;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import app.radar.ble.BleConnection;
import app.radar.ble.TimeoutTask;
import app.nfc.callbacks.ActionCallback;
import app.radar.ui.RadarConnectionCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Radar module Bluetooth LE device operation/data processing class.
 */
@SuppressLint("MissingPermission")
public final class RadarBleClient {

    public final BleConnection gattManager; //ble device operation class
    public final BleConnection.BleWriteTarget writeTarget; //ble device operation class

    public static RadarBleClient instance;//业务操作类的实例

    public RadarBleClient() {
        gattManager = BleConnection.activeInstance;
        writeTarget = gattManager != null ? gattManager.writeTarget : null;
    }

    /**
     * Connect data subscription enabled
     */
    public void enableNotify() {
        if (writeTarget.gatt == null) return;
        //After receiving the data response, cancel the binding timeout task
        TimeoutTask timeoutTask = new TimeoutTask(4, null);
        // Send to device module
        byte[] command = Rd03CmdUtils.buildSendCmd(new byte[]{});
        writeTarget.characteristic.setValue(command);
        // Set response timeout (3 seconds)
        writeTarget.handler.postDelayed(timeoutTask, 3000);
        this.gattManager.dataListener = new NotifyResponseCallback(this, timeoutTask, null, 2);
        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
    }

    /**
     * Connect data subscription enabled
     * @param callback response received
     */
    public void enableNotifyWithCallback(final BleConnection.ResultCallback callback) {
        if (writeTarget.gatt == null) return;
        //After receiving the data response, cancel the binding timeout task
        TimeoutTask timeoutTask = new TimeoutTask(2, callback);
        // Send to device module
        byte[] command = Rd03CmdUtils.buildSendCmd(new byte[]{});
        writeTarget.characteristic.setValue(command);
        // Set response timeout (3 seconds); the handler is in place before the write, so a quick
        // acknowledgement finds it
        writeTarget.handler.postDelayed(timeoutTask, 3000);
        this.gattManager.dataListener = new NotifyResponseCallback(this, timeoutTask, callback, 0);
        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
    }

    /**
     * Connect data subscription enabled
     * @param callback response received
     */
    public void enableNotifyChecked(final BleConnection.ResultCallback callback) {
        if (writeTarget.gatt == null) return;
        enableNotifyWithCallback(new ActionCallback(3, this, callback));
    }

    /**
     * Sends the command without waiting for a reply
     */
    public static void disableNotify(final RadarBleClient dataModel) {
        if (dataModel.writeTarget.gatt == null) return;
        dataModel.gattManager.dataListener = null;
        byte[] command = Rd03CmdUtils.buildSendCmd(new byte[]{});
        dataModel.writeTarget.characteristic.setValue(command);
        dataModel.writeTarget.gatt.writeCharacteristic(dataModel.writeTarget.characteristic);
    }

    public interface ResponseValidator {
        /**
         * @param data is A packet of data received from the Bluetooth connection
         * @return true if the packet is the expected response
         */
        boolean validate(byte[] data);
    }

    /**
     * Synchronously sends an instruction and waits for the response, default timeout is 3 seconds(3s =3000ms)
     *
     * @param instruction Operational data
     * @param validator The callback interface parses the received data packet, evaluating whether it is the desired response
     * @return the response byte array, or null if no accepted response arrived in time
     */
    public byte[] sendAndAwaitReply(byte[] instruction, ResponseValidator validator) {
        if (writeTarget.gatt == null) return null;
        // 默认设置为 3 秒超时
        final CountDownLatch signal = new CountDownLatch(1);
        final byte[][] result = new byte[1][];
        // The reply handler goes in before the write, so a quick reply finds it
        this.gattManager.dataListener = new RadarConnectionCallback(4, result, signal);
        writeTarget.characteristic.setValue(instruction);
        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
        try {
            signal.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (null != result[0] && validator.validate(result[0])) return result[0];
        return null;
    }

    public static ParsedFrame parseRadarData(byte[] frame) {
        ParsedFrame data = new ParsedFrame();
        data.maxRangeGate = (frame[0] & 0xFF) | ((frame[1] & 0xFF) << 8) |
                ((frame[2] & 0xFF) << 16) | ((frame[3] & 0xFF) << 24);

        data.targetDisappearanceDelay = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8) |
                ((frame[6] & 0xFF) << 16) | ((frame[7] & 0xFF) << 24);

        int head = 8;
        // Read distance values
        for (int i = 0; i < RadarCommands.rd03GateCount; i++) {
            long v3 = 0xFF & (long) frame[head];
            long v2 = 0xFF & (long) frame[head + 1];
            long v1 = 0xFF & (long) frame[head + 2];
            long v0 = 0xFF & (long) frame[head + 3];
            long pack = (v3) | (v2 << 8) | (v1 << 16) | (v0 << 24);
            if (0 == pack) {
                data.triggerEnergyOfRangeGate[i] = 0;
            } else {
                double dp = 10 * Math.log10(pack) + 0.000001;
                data.triggerEnergyOfRangeGate[i] = (float) dp;
            }
            head += 4;
        }
        for (int i = 0; i < RadarCommands.rd03GateCount; i++) {
            long v3 = 0xFF & (long) frame[head];
            long v2 = 0xFF & (long) frame[head + 1];
            long v1 = 0xFF & (long) frame[head + 2];
            long v0 = 0xFF & (long) frame[head + 3];
            long pack = (v3) | (v2 << 8) | (v1 << 16) | (v0 << 24);
            if (0 == pack) {
                data.maintainEnergyOfRangeGate[i] = 0;
            } else {
                double dp = 10 * Math.log10(pack) + 0.000001;
                data.maintainEnergyOfRangeGate[i] = (float) dp;
            }
            head += 4;
        }
        return data;
    }
}
