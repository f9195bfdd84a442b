/*
 * Carries up to three untyped arguments and a kind code, and run() casts them to the types that
 * kind expects before doing one BLE step. Kind 1 opens a GATT connection, kind 2 handles a
 * request-upgrade reply, kind 3 re-runs the OTA send step, and kind 4 turns an Rd-03E ranging read
 * reply into RadarParams. Results go back through a BleConnection.ResultCallback passed as second:
 * status 0 with data on success, 10000 on failure. The arguments must match the kind, or the cast
 * throws ClassCastException.
 */
package androidx.emoji2.text;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quaverel.radarsdk.RadarCmdUtils;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingAlgorithmParams;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

import app.nfc.callbacks.ActionCallback;
import app.radar.BleCommandSender;
import app.radar.RadarParams;
import app.radar.ble.BleConnection;
import app.radar.ble.OtaSendRunnable;

/** BLE steps chosen by kind. */
public final class BleTask implements Runnable {

    /**
     * Holds the object acted on: a BleConnection for kinds 1 to 3 and a BleCommandSender for kind
     * 4. first and second carry that kind's own arguments.
     */
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public BleTask(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void run() {
        // Any kind other than 1 to 4 reaches default and returns without touching the arguments.
        switch (kind) {
            case 1: {
                // Open the GATT connection; the connection itself receives the GATT callbacks.
                BleConnection connection = (BleConnection) owner;
                BluetoothDevice device = (BluetoothDevice) first;
                Context context = (Context) second;
                // autoConnect false asks for a direct connection attempt, and TRANSPORT_LE keeps a
                // dual-mode device on LE; the returned gatt is stored in tempGatt.
                connection.tempGatt = device.connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
                return;
            }
            case 2: {
                // Request-upgrade reply: where to resume and the last packet index of a window.
                BleConnection connection = (BleConnection) owner;
                byte[] data = (byte[]) first;
                BleConnection.ResultCallback callback = (BleConnection.ResultCallback) second;
                // On success the reply sets two connection fields before the callback gets status
                // 0 and null data; any other reply gets 10000 and leaves both fields unchanged.
                if (RadarCmdUtils.isRequestOtaUpgradeCmdAckSuccess(data)) {
                    connection.resumeOffset = RadarCmdUtils.otaLastReceiveLength(data);
                    // The reply's last byte is stored as is; for example, a reply ending in 0x10
                    // gives windowSize 16.
                    connection.windowSize = data[data.length - 1];
                    callback.onResult(0, null);
                } else {
                    callback.onResult(10000, null);
                }
                return;
            }
            case 3:
                // No ack within the OTA resend window: the same as the send window's timeout.
                new OtaSendRunnable((BleConnection) owner, (BleConnection.ProgressCallback) first, (ActionCallback) second).run();
                return;
            case 4: {
                // Rd-03E ranging read-params reply, then leave edit mode.
                BleCommandSender sender = (BleCommandSender) owner;
                byte[] data = (byte[]) first;
                BleConnection.ResultCallback callback = (BleConnection.ResultCallback) second;
                // The ack check runs first, so readAlgorithmParameters only parses replies the
                // check accepted; a rejected reply leaves read null and leads to status 10000.
                Rd03eRangingAlgorithmParams read = Rd03eRangingCmdUtils.isReadAlgorithmParametersCmdAckSuccess(data)
                        ? Rd03eRangingCmdUtils.readAlgorithmParameters(data) : null;
                if (read != null) {
                    callback.onResult(0, toRadarParams(read));
                } else {
                    callback.onResult(10000, null);
                }
                // Runs after the callback on both the success and the failure path, so every read
                // reply ends the same way.
                sender.factoryReset();
                return;
            }
            default:
                return;
        }
    }

    /** The read reply as the one parameter class both Rd-03E ranging screens use. */
    private static RadarParams toRadarParams(Rd03eRangingAlgorithmParams read) {
        // Copies the fields one by one into a new object, with distanceCalibrationParameter going
        // to calibration; any RadarParams field not named here keeps the value a new RadarParams
        // holds.
        RadarParams params = new RadarParams();
        params.movingRangeMin = read.minMovingDistance;
        params.movingRangeMax = read.maxMovingDistance;
        params.inchingRangeMin = read.minInchingDistance;
        params.inchingRangeMax = read.maxInchingDistance;
        params.unmannedTime = read.unmannedWaitingTime;
        params.proximalMovingNoiseCoefficient = read.proximalMovingNoiseCoefficient;
        params.distalMovingNoiseCoefficient = read.distalMovingNoiseCoefficient;
        params.proximalInchingNoiseCoefficient = read.proximalInchingNoiseCoefficient;
        params.distalInchingNoiseCoefficient = read.distalInchingNoiseCoefficient;
        params.movingClutterSuppressionCoefficient = read.movingClutterSuppressionCoefficient;
        params.inchingClutterSuppressionCoefficient = read.inchingClutterSuppressionCoefficient;
        params.movingSlidingWindowLength = read.movingSlidingWindowLength;
        params.inchingSlidingWindowLength = read.inchingSlidingWindowLength;
        params.abFilterCoefficient1 = read.abFilterCoefficient1;
        params.abFilterCoefficient2 = read.abFilterCoefficient2;
        params.abFilterCoefficient3 = read.abFilterCoefficient3;
        params.abFilterCoefficient4 = read.abFilterCoefficient4;
        params.calibration = read.distanceCalibrationParameter;
        return params;
    }
}
