/*
 * Handles GATT events for one RadarBLEManager, reading and writing that manager's fields directly.
 * A connect moves along a chain of callbacks: the link comes up, requestMtu runs on the executor,
 * onMtuChanged starts discoverServices, and onServicesDiscovered checks for two services and four
 * characteristics, enables notifications, publishes them under m.lock and reports CONNECTED once.
 * After that, onValue routes incoming notifications to the manager's hooks. A failure at any step
 * closes the link with an LeResult code. Every step returns early once the manager is stopped, so
 * late events from a closed link are dropped.
 */
package com.quaverel.radarsdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * The SDK's GATT client: connection (status 133 retried), MTU, services and characteristics,
 * notifications, then routes what the module sends.
 */
@SuppressLint("MissingPermission")
final class RadarGattCallback extends BluetoothGattCallback {

    private static final String TAG = "RadarBLEManager";
    /**
     * The standard Client Characteristic Configuration descriptor; writing it is what turns
     * notifications on at the module.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int GATT_STATUS_133 = 133;//gatt状态133，即gatt不可连接
    private static final int MAX_CONNECTION_NUM = 3;//重启尝试连接设备次数

    /**
     * This instance shares the manager's connection state and does not keep its own.
     */
    private final RadarBLEManager manager;

    RadarGattCallback(RadarBLEManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        RadarBLEManager m = manager;
        ExecutorService executor = m.executor;
        if (m.stopped || executor == null) {
            return;
        }
        // A successful status in any state other than connected or disconnected is ignored. A
        // clean disconnect falls through to onLinkLost.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功，在工作线程协商 MTU
                executor.execute(() -> gatt.requestMtu(RadarCmdUtils.MTU_LEN));
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
        } else if (status == GATT_STATUS_133 && ++m.reConnectionNum < MAX_CONNECTION_NUM) {
            // The retry runs on the executor because it sleeps for 2 s, which would otherwise
            // block the Bluetooth callback thread.
            executor.execute(() -> reconnect(gatt, status));
            return;
        }
        // Reached by a clean disconnect, by any other failure status, and by a 133 once the
        // retries are used up.
        onLinkLost(gatt);
    }

    /**
     * If the sleep is interrupted, the retry still goes ahead. The stopped flag is read only after
     * the wait, so a stop during those 2 s cancels the reconnect.
     */
    private void reconnect(BluetoothGatt gatt, int status) {
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            Log.e(TAG, "onConnectionStateChange sleep", e);
        }
        if (!manager.stopped) {
            Log.e(TAG, "由于 status = " + status);
            gatt.connect();
        }
    }

    /**
     * A link lost while connecting ends the connect with 10003; a link lost after the connection
     * was made tells each disconnect listener once, then stops the manager.
     */
    private void onLinkLost(BluetoothGatt gatt) {
        RadarBLEManager m = manager;
        Handler handler = m.handler;
        // mGatt is set only at the end of onServicesDiscovered, so null means the connect never
        // finished.
        if (m.mGatt == null) {
            if (handler != null) {
                // The connect timeout is removed so that it does not report a second result after
                // this one.
                handler.removeCallbacks(m.connectTimeout);
            }
            m.closeWithCallResult(gatt, LeResult.ERROR_LE_DISCONNECTED);
            return;
        }
        HashSet<RadarBLEManager.LeDisconnectedListener> listeners = m.listeners;
        if (listeners != null) {
            // Iterating over a copy lets a listener unregister itself inside onLeDisconnected
            // without breaking the loop.
            for (RadarBLEManager.LeDisconnectedListener listener : new ArrayList<>(listeners)) {
                listener.onLeDisconnected();
            }
        }
        // Listeners hear about the loss before stop runs, so they can still read the manager's
        // state.
        m.stop();
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        RadarBLEManager m = manager;
        ExecutorService executor = m.executor;
        if (m.stopped || executor == null) {
            return;
        }
        // A failed MTU negotiation ends the connect with ERROR_LE_MTU, and service discovery never
        // starts.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "onMtuChanged MTU协商失败");
            m.handler.removeCallbacks(m.connectTimeout);
            m.closeWithCallResult(gatt, LeResult.ERROR_LE_MTU);
            return;
        }
        // Discovery runs on the executor, as the MTU request does, so that no GATT call is made
        // from inside this callback.
        executor.execute(gatt::discoverServices);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        RadarBLEManager m = manager;
        Handler handler = m.handler;
        if (m.stopped || handler == null) {
            return;
        }
        // Discovery has finished, whatever its outcome, so the timeout is removed before any of
        // the checks below.
        handler.removeCallbacks(m.connectTimeout);
        BluetoothGattService service = gatt.getService(RadarBLEManager.UUID_SERVICE);
        BluetoothGattService otaService = gatt.getService(RadarBLEManager.OTA_UUID_SERVICE);
        // Both the data service and the OTA service are required; a module that has only one of
        // them fails the connect.
        if (service == null || otaService == null) {
            m.closeWithCallResult(gatt, LeResult.ERROR_LE_NOT_FIND_SERVICE);
            return;
        }
        BluetoothGattCharacteristic write = service.getCharacteristic(RadarBLEManager.UUID_CHARACTERISTIC_WRITE);
        BluetoothGattCharacteristic notify = service.getCharacteristic(RadarBLEManager.UUID_CHARACTERISTIC_NOTIFY);
        BluetoothGattCharacteristic otaWrite = otaService.getCharacteristic(RadarBLEManager.OTA_UUID_CHARACTERISTIC_WRITE);
        BluetoothGattCharacteristic otaNotify = otaService.getCharacteristic(RadarBLEManager.OTA_UUID_CHARACTERISTIC_NOTIFY);
        if (write == null || notify == null || otaWrite == null || otaNotify == null) {
            m.closeWithCallResult(gatt, LeResult.ERROR_LE_NOT_FIND_CHARACTERISTIC);
            return;
        }
        // This call only enables delivery on the phone; the module starts sending after the
        // descriptor write below. Because of short-circuiting, the OTA notify is not tried if the
        // first call fails.
        if (!gatt.setCharacteristicNotification(notify, true)
                || !gatt.setCharacteristicNotification(otaNotify, true)) {
            m.closeWithCallResult(gatt, LeResult.ERROR_LE_SET_NOTIFICATION);
            return;
        }
        // Android takes one descriptor write at a time: the OTA one follows from onDescriptorWrite.
        enableNotification(gatt, notify);
        // The no-response write type is used only where the characteristic advertises it.
        if ((write.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }
        if ((otaWrite.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            otaWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        LeResult result;
        // All fields are published under one lock so that a reader holding m.lock sees either none
        // of them or a complete set. Existing Properties are reused, with only these fields
        // overwritten.
        synchronized (m.lock) {
            m.characteristicWrite = write;
            m.characteristicNotify = notify;
            m.otaCharacteristicWrite = otaWrite;
            m.otaCharacteristicNotify = otaNotify;
            RadarBLEManager.Properties properties = m.properties != null ? m.properties : new RadarBLEManager.Properties();
            properties.handler = handler;
            properties.gatt = gatt;
            properties.characteristicWrite = write;
            properties.characteristicNotify = notify;
            properties.executor = m.executor;
            m.properties = properties;
            m.mGatt = gatt;
            m.waitBle = null;
            RadarBLEManager.connectedManager = m;
            // The connect result is reported once; a later close does not report to it again.
            result = m.result;
            m.result = null;
        }
        if (result != null) {
            // The success result is posted to the handler, so the caller is told on the handler's
            // thread, not the Bluetooth one.
            handler.post(() -> result.callback(LeResult.CONNECTED, null));
        }
    }

    /** The notify descriptor is written: the OTA notify descriptor goes next. */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattService otaService = gatt.getService(RadarBLEManager.OTA_UUID_SERVICE);
        // This matches only the write for the main notify descriptor. The OTA descriptor's own
        // callback does not match, so the chain stops after two writes.
        if (otaService != null && RadarBLEManager.UUID_CHARACTERISTIC_NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
            enableNotification(gatt, otaService.getCharacteristic(RadarBLEManager.OTA_UUID_CHARACTERISTIC_NOTIFY));
        }
    }

    private static void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A characteristic without this descriptor is skipped silently, and its notifications are
        // not enabled at the module.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Android 13 added the overload that carries the value. Both forms go to onValue, so
     * notifications arrive on every platform version.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onValue(characteristic, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        onValue(characteristic, value);
    }

    /**
     * ffe2: a report goes to leReport, anything else is a command reply for cmdLeNotify. fed8: the
     * reply is stored in otaUploadResult first (the OTA sender reads it there), then the OTA hook
     * is taken, cleared and called.
     */
    private void onValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        RadarBLEManager m = manager;
        UUID uuid = characteristic.getUuid();
        if (RadarBLEManager.UUID_CHARACTERISTIC_NOTIFY.equals(uuid)) {
            // With no decide set, every frame on this characteristic is treated as a command
            // reply.
            RadarBLEManager.ReportingDataDecide decide = m.reportingDecide;
            if (decide != null && decide.isReportingData(value)) {
                RadarBLEManager.LeResponse report = m.leReport;
                if (report != null) {
                    report.onLeResponse(RadarBLEManager.LE_SUCCESS, value);
                }
                return;
            }
            RadarBLEManager.LeNotify notify = m.cmdLeNotify;
            if (notify != null) {
                notify.onLeNotify(value);
            }
        } else if (RadarBLEManager.OTA_UUID_CHARACTERISTIC_NOTIFY.equals(uuid)) {
            // The value is stored before the hook is read, so a hook that reads otaUploadResult
            // sees this frame.
            m.otaUploadResult = value;
            RadarBLEManager.LeNotify notify = m.otaLeNotify;
            // The hook fires once. It is cleared before the call, so a new hook set from inside
            // the call is not wiped out.
            m.otaLeNotify = null;
            if (notify != null) {
                notify.onLeNotify(value);
            }
        }
    }
}
