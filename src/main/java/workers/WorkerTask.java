/*
 * Runnable that carries three untyped arguments into one of two static manager methods. One opens
 * a GATT connection to a device, and the other computes the file CRC and starts the upgrade. Each
 * constructor fills first, second and third in the order that its kind's call casts them back.
 */
package workers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.quaverel.radarsdk.RadarBLEManager;

import java.io.File;

import tasks.MultiGattCallback;

/** Background work of the manager: kind 4 opens the GATT connection, kind 3 computes the file CRC and upgrades. */
public final class WorkerTask implements Runnable {

    public final RadarBLEManager manager;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public WorkerTask(RadarBLEManager manager, BluetoothDevice device, Context context, MultiGattCallback callback, int kind) {
        this.manager = manager;
        this.first = device;
        this.second = context;
        this.third = callback;
        this.kind = kind;
    }

    public WorkerTask(RadarBLEManager manager, File file, byte[] head, RadarBLEManager.UpgradeProgress progress, int kind) {
        this.manager = manager;
        this.first = file;
        this.second = head;
        this.third = progress;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 3 selects the CRC path. Every other kind casts the fields to device, context
        // and callback, so a task built with the file constructor and a kind other than 3 fails
        // those casts when the fields are non-null.
        switch (kind) {
            case 3:
                RadarBLEManager.handleCrcAndUpgrade(manager, (File) first, (byte[]) second,
                        (RadarBLEManager.UpgradeProgress) third);
                break;
            default:
                RadarBLEManager.connectGattDevice(manager, (BluetoothDevice) first, (Context) second,
                        (MultiGattCallback) third);
                break;
        }
    }
}
