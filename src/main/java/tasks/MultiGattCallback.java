/*
 * Fans out Bluetooth GATT events. Each override forwards the same arguments, unchanged, to every
 * callback in the list in insertion order. The list starts with the constructor's callback, and a
 * callback added later receives only events that arrive after it is added. Callbacks run one after
 * another on the calling thread, so a slow callback delays the ones after it, and one that throws
 * stops them.
 */
package tasks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;

/** 多代理: hands every GATT event to each callback in turn. */
public final class MultiGattCallback extends BluetoothGattCallback {

    /**
     * Not synchronized: change the list only when no event is being forwarded, or the for-each
     * loops throw ConcurrentModificationException.
     */
    public final ArrayList<BluetoothGattCallback> callbacks = new ArrayList<>(2);

    public MultiGattCallback(BluetoothGattCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onMtuChanged(gatt, mtu, status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * This form, with the value array, is forwarded separately from the two-argument form. Each
     * callback receives whichever of the two forms the platform called on this object.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
