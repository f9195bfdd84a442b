package app.radar.ble3;

import android.annotation.SuppressLint;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.radar.ResultLatchCallback;
import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.ble.TimeoutTask;

import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;

@SuppressLint("MissingPermission")
public final class RadarBleManager {

    public static RadarBleManager instance;

    public final BleConnection connection;
    public final BleConnection.BleWriteTarget link;

    /**
     * Both fields are read once here. Every method dereferences link, so BleConnection.activeInstance
     * must already be set when the manager is built.
     */
    public RadarBleManager() {
        connection = BleConnection.activeInstance;
        link = connection != null ? connection.writeTarget : null;
    }

    /**
     * Sends FE 00 with no caller callback, and returns silently if the GATT is gone.
     */
    final public void stopMeasurement() {
        if (link.gatt == null) {
            return; // gatt 中断
        }

        byte[] payload = Rd03lCmdUtils.buildSendCmd(new byte[]{(byte) 0xFE, 0});
        // Waiting (and the timeout) before the write: the reply can beat the lines after it.
        TimeoutTask task = new TimeoutTask(14, null);
        link.handler.postDelayed(task, 3000);
        connection.dataListener = new DisableEditReplyHandler(this, task, null, 2);
        link.characteristic.setValue(payload);
        link.gatt.writeCharacteristic(link.characteristic);
    }

    public final void sendConfigRequest(BleConnection.ResultCallback callback) {
        if (link.gatt == null) {
            return; // gatt 中断
        }

        ErrorCallbackRunnable timeoutTask = new ErrorCallbackRunnable(15, callback);
        // This frame goes through Rd03lCmdUtils.buildSendCmd before the write, as do all frames here except those sent
        // by sendAndAwaitResponse.
        byte[] payload = Rd03lCmdUtils.buildSendCmd(new byte[]{(byte) 0xFF, 0, 0x01, 0});
        link.handler.postDelayed(timeoutTask, 3000);

        // connection.dataListener holds a single callback, so each new command replaces whatever was
        // waiting. Only one request can await a reply at a time. It is set before the write, which
        // the reply can beat.
        connection.dataListener = new AckReplyHandler(this, timeoutTask, callback, 0);
        link.characteristic.setValue(payload);
        link.gatt.writeCharacteristic(link.characteristic);
    }

    /**
     * Writes {@code request}, waits up to 3 s for the next notification and returns it if
     * {@code validator} accepts it, else null.
     */
    public final byte[] sendAndAwaitResponse(byte[] request, ResponseValidator validator) {
        if (link.gatt == null) {
            return null; // gatt 中断
        }

        CountDownLatch latch = new CountDownLatch(1);
        // Waiting before the write: the reply can beat the lines after it.
        byte[][] holder = new byte[1][];
        connection.dataListener = new ResultLatchCallback(holder, latch, 1);
        // request is written exactly as given, without passing through Rd03lCmdUtils.buildSendCmd.
        link.characteristic.setValue(request);
        link.gatt.writeCharacteristic(link.characteristic);

        try {
            // This blocks the calling thread for up to 3000 ms. An interrupt ends the wait early
            // and is swallowed, and the result is whatever had arrived by then.
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        return holder[0] != null && validator.validate(holder[0]) ? holder[0] : null;
    }

    public final void requestData(DataCallback callback) {
        if (link.gatt == null) return; // gatt 中断
        // Data is fetched in two steps: the config request goes first, then RequestCallback
        // continues with the caller's callback.
        sendConfigRequest(new RequestCallback(this, callback, 0));
    }

    public final void sendGeneralParams(float maxDistance, float offset, int unmannedDuration, float statusFrequency,
        float distanceFrequency, int mode, BleConnection.ResultCallback callback) {
        if (link.gatt == null) {
            return; // gatt 中断
        }

        // The values are written only after the config request completes. GeneralParamsWriteCallback
        // carries every value to that step.
        sendConfigRequest(new GeneralParamsWriteCallback(this, maxDistance, offset, unmannedDuration, statusFrequency,
            distanceFrequency, mode, callback));
    }

    public interface ResponseValidator {
        boolean validate(byte[] resp);
    }
}
