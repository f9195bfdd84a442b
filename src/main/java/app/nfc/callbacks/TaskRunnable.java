/*
 * A runnable that switches on `mode` among four unrelated jobs, with `target` and `extra` cast to
 * the types each mode expects. It shows the NFC success state, forwards a provisioning result to
 * `ActionCallback.startConfig`, passes scan results to a permission handler, or retries a BLE GATT
 * connection after a delay.
 */
package app.nfc.callbacks;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.radar.ble.BleConnection;
import app.radar.ui.RadarPermissionResultHandler;

import com.quaverel.nfc.NfcScanCallback;

public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final int code;
    public final Object extra;

    /**
     * The argument order is (code, mode, target, extra), which differs from the field order, so
     * callers must put `mode` second.
     */
    public TaskRunnable(int code, int mode, Object target, Object extra) {
        this.mode = mode;
        this.target = target;
        this.code = code;
        this.extra = extra;
    }

    /**
     * This shortcut always builds mode 0, the success-state job.
     */
    public TaskRunnable(NfcScanCallback target, Device extra, int code) {
        this.mode = 0;
        this.target = target;
        this.extra = extra;
        this.code = code;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                NfcScanCallback target = (NfcScanCallback) this.target;
                Device extra = (Device) this.extra;
                int code = this.code;
                // `ItemClickListener` receives the device and code with mode 1 and becomes the
                // action of the success screen.
                target.fragment.statusHolder.showSuccessState(new ItemClickListener(target, extra, code, 1));
                break;
            case 1:
                ActionCallback target1 = (ActionCallback) this.target;
                int code1 = this.code;
                String extra1 = (String) this.extra;
                // A null `ActionCallback` makes mode 1 do nothing.
                if (target1 != null) {
                    target1.startConfig(code1, extra1);
                    break;
                }
                break;
            case 2:
                ((RadarPermissionResultHandler) this.target).onScanResult(new ArrayList((List) this.extra), true);
                break;
            default:
                BleConnection bleConnection = (BleConnection) this.target;
                int code2 = this.code;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.extra;
                try {
                    // This blocks the thread it runs on for 2000 ms. An interruption is only
                    // logged, and the reconnect check still follows.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    Log.e("RadarBLEManager", "onConnectionStateChange sleep", e);
                }
                // The reconnect happens only if the connection has not become idle during the
                // wait.
                if (!bleConnection.idle) {
                    Log.e("RadarBLEManager", "由于 status = " + code2);
                    bluetoothGatt.connect();
                }
                break;
        }
    }
}
