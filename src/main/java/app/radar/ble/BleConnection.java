/*
 * Drives one BLE link to a radar device. Scanner finds devices advertising either of two services,
 * and connect starts a timed attempt on a worker pool. The GATT callbacks then check for the two
 * services and four characteristics, enable notifications and publish the connection. After that,
 * sendQuery and sendOta write command frames to the command characteristic, and the reply arrives
 * on the OTA characteristic, where onCharacteristicChanged hands it to a one-shot
 * pendingResponseListener; other notifications go to notifyListener or dataListener. disconnect,
 * closeConnection and resetState each tear the link state down, and the static activeInstance
 * limits the process to one published link.
 */
package app.radar.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.emoji2.text.BleTask;

import app.nfc.callbacks.ActionCallback;
import app.nfc.callbacks.TaskRunnable;
import app.radar.model.CommandResultTask;
import app.radar.model.DispatchTask;
import app.radar.ui.ResponseValidator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.quaverel.radarsdk.RadarCmdUtils;

@SuppressLint("MissingPermission")
public final class BleConnection extends BluetoothGattCallback {
    public static final UUID SERVICE_FFF0_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_FFF1_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFE1_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FFE2_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FED7_UUID = UUID.fromString("0000fed7-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_FED8_UUID = UUID.fromString("0000fed8-0000-1000-8000-00805f9b34fb");

    /**
     * Last value notified on the OTA characteristic; resendOta clears it before writing and reads
     * it afterwards to learn whether a reply came.
     */
    public volatile byte[] responseData;
    /**
     * Set only at the end of onServicesDiscovered, so it stays null while connecting and
     * isDisconnected reports true until the link is fully set up.
     */
    public volatile BluetoothGatt gatt;
    public static ScheduledExecutorService scheduler;
    public static BleCallback callback;
    /**
     * One-shot receiver for the next OTA characteristic value: onCharacteristicChanged takes it
     * and clears it before calling it, so each registration gets at most one reply.
     */
    public BytesCallback pendingResponseListener;
    /**
     * Frames resendOta writes in list order; a pass restarts from an index taken from the device's
     * reply.
     */
    public ArrayList<byte[]> otaPackets;
    /**
     * Raised on each resendOta pass and set to -1 when the reply's index reaches the pass's start
     * index; another pass follows only while it is at most 4.
     */
    public int resendCount;
    /**
     * Set once resending gives up; a pass that finds it set after its wait returns without
     * reporting again.
     */
    public boolean otaAborted;

    /**
     * Made false only when doConnect starts a real attempt, and made true again by disconnect or
     * resetState; addListener ignores calls while it is true.
     */
    public volatile boolean idle = true;

    /**
     * Serialises connect, disconnectSafe, setNotifyListener and the reset after a link drops.
     */
    public final Object stateLock = new Object();
    public static int tickCount;
    public static int maxTicks;
    /**
     * Holds the gatt, data characteristic, main handler and worker pool for a published link;
     * rebuilt in onServicesDiscovered and nulled on teardown.
     */
    public BleWriteTarget writeTarget = new BleWriteTarget();
    public static ExecutorService executor;
    /**
     * Called and cleared when a published link drops; created lazily by addListener and discarded
     * by disconnect.
     */
    public HashSet<DisconnectListener> listeners;
    /**
     * Monitor that resendOta waits on after its last write when no reply has arrived yet.
     */
    public final Object otaLock = new Object();
    /**
     * Process-wide marker of the published link: set in onServicesDiscovered and checked in
     * doConnect under the SERVICE_FFF0_UUID lock.
     */
    public static BleConnection activeInstance;
    public int resumeOffset = 0;
    /**
     * Pause in ms between packets of a resend pass; sendOta sets it from the device name.
     */
    public int packetDelayMs = 50;
    public boolean mtuRequested = false;
    public byte windowSize = 15;
    /**
     * Byte count resendOta compares with the length the device reports having received.
     */
    public int sentLength = 0;
    public int remaining = 0;
    public int remainder = 0;
    public int reconnectCount = 0;

    public volatile ResultCallback notifyListener;
    public BytesCallback dataListener;
    public ScanResult scanResult;
    public Handler mainHandler;
    public ExecutorService workerPool;

    public BluetoothGatt tempGatt;
    public BluetoothGattCharacteristic dataCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;
    public BluetoothGattCharacteristic commandCharacteristic;
    public BluetoothGattCharacteristic otaCharacteristic;
    /**
     * One runnable reused across the connection phases: posted for 10 s for the whole attempt,
     * re-armed for 3 s once connected, and cancelled by each later step or on failure.
     */
    public DispatchTask timeoutTask;
    public int expectedLength;
    public volatile PacketFilter packetFilter;
    /**
     * Non-null while a connect attempt is outstanding; the code that ends the attempt takes it and
     * clears it before reporting.
     */
    public StatusCallback pendingConnectCallback;

    /**
     * Static helper for a single scan at a time: ScanResultCallback fills scanResults while the
     * scan runs, and stop hands a snapshot of them to the listener.
     */
    public static final class Scanner {
        public static ConcurrentHashMap<String, ScanResult> scanResults;
        public static Handler handler;
        public static ScanResultCallback scanCallback;
        public static BluetoothAdapter adapter;
        public static boolean scanning;
        public static final Object lock = new Object();
        public static ScanTimeoutTask timeoutTask;
        public static ScanListener listener;

        @android.annotation.SuppressLint("MissingPermission")
        public static int start(android.content.Context context, ResponseValidator scanListener) {
            // Returns 10201 when a scan is already running, 10002 when there is no adapter or it
            // is not on, and 0 once scanning has started; the non-zero codes make no listener
            // call.
            if (scanning) return 10201;
            BluetoothAdapter bluetoothAdapter = context.getSystemService(BluetoothManager.class).getAdapter();
            Scanner.adapter = bluetoothAdapter;
            if (bluetoothAdapter == null) return 10002;
            if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) return 10002;
            // Scan filters in one list match a device that passes any of them, so devices
            // advertising either service are reported.
            ScanFilter filter1 = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).build();
            ScanFilter filter2 = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb")).build();
            ScanSettings scanSettings = new ScanSettings.Builder().build();
            scanResults = new ConcurrentHashMap<>(10);
            scanCallback = new ScanResultCallback(scanListener);
            listener = scanListener;
            handler = new Handler(android.os.Looper.getMainLooper());
            // The scan ends after 30 s, when ScanTimeoutTask calls stop(true) on the main thread.
            long scanTimeout = 30000;
            long delay = scanTimeout <= 0.1 ? 2L : scanTimeout;
            timeoutTask = new ScanTimeoutTask();
            handler.postDelayed(timeoutTask, delay);
            scanning = true;
            adapter.getBluetoothLeScanner().startScan(
                    Arrays.asList(filter1, filter2), scanSettings, scanCallback);
            return 0;
        }

        @android.annotation.SuppressLint("MissingPermission")
        public static void stop(boolean deliverResults) {
            // A second call returns here, since the timeout and a scan failure can both reach stop
            // and only the first clears the state.
            if (!scanning) return;
            scanning = false;
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
            ScanResultCallback scanCallback = Scanner.scanCallback;
            BluetoothAdapter bluetoothAdapter = adapter;
            // stopScan is skipped when Bluetooth is off, because the LE scanner is not available
            // then.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
            Scanner.scanCallback = null;
            adapter = null;
            // Results are copied out before the map is nulled; scan callbacks arriving later see
            // the null map and drop their hits.
            ArrayList result = new ArrayList(scanResults.values());
            scanResults = null;
            ScanListener scanListener = listener;
            listener = null;
            if (deliverResults && scanListener != null) {
                // Posted through the handler before the handler is nulled, so the listener runs on
                // the main thread after stop returns.
                handler.post(new DispatchTask(9, scanListener, result));
            }
            handler = null;
        }

        public interface ScanListener {
            void finishScan(int code, java.util.List results);
        }
    }

    /**
     * Registers only while an attempt or a link is active; a listener added twice is kept once by
     * the set.
     */
    public final void addListener(DisconnectListener listener) {
        if (idle) return;
        if (listeners == null) listeners = new HashSet<>(5);
        listeners.add(listener);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    /**
     * Used when setup fails after the link came up: it closes the gatt, clears the link state and
     * posts errorCode to a still-pending connect callback. Unlike disconnect, it leaves idle,
     * notifyListener and listeners as they are.
     */
    public final void closeConnection(BluetoothGatt gatt, int errorCode) {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        this.gatt = null;
        this.writeTarget = null;
        this.tempGatt = null;
        this.dataCharacteristic = null;
        this.notifyCharacteristic = null;
        this.commandCharacteristic = null;
        this.otaCharacteristic = null;
        activeInstance = null;
        this.scanResult = null;
        // The callback and the handler are read before the fields are nulled, so the report can
        // still be posted.
        StatusCallback resultCallback = pendingConnectCallback;
        Handler handler = mainHandler;
        pendingConnectCallback = null;
        if (resultCallback != null) {
            handler.post(new CommandResultTask(errorCode, 3, resultCallback));
        }
        mainHandler = null;
        if (workerPool != null) {
            workerPool.shutdown();
            workerPool = null;
        }
        System.gc();
    }

    /**
     * Rejects a null context or scan result and keeps the scan result for getDeviceName. doConnect
     * then runs under stateLock, so it cannot interleave with disconnectSafe.
     */
    public final void connect(Context context, ScanResult scanResult, PacketFilter packetFilter, StatusCallback connectCallback) {
        if (context == null) throw new IllegalArgumentException("Context == null");
        if (scanResult == null) throw new IllegalArgumentException("ScanResult == null");
        this.scanResult = scanResult;
        this.packetFilter = packetFilter;
        synchronized (this.stateLock) {
            doConnect(context, this.scanResult.getDevice(), connectCallback);
        }
    }

    public final void doConnect(Context context, BluetoothDevice device, StatusCallback connectCallback) {
        // The pool and the handler exist before any check, because every early outcome below is
        // posted through the handler.
        this.workerPool = Executors.newFixedThreadPool(3);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // 同一时间只允许一个活动连接
        synchronized (SERVICE_FFF0_UUID) {
            // The lock is a static UUID shared by all instances, which makes this check of the
            // static activeInstance process-wide; it only sees links already published by
            // onServicesDiscovered.
            if (activeInstance != null) {
                this.mainHandler.post(new CallbackTask(connectCallback, 0));
                return;
            }
        }
        BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Each early outcome is posted to the main thread rather than called inline: 0 when
        // another link is active, error 0 with no adapter, 1 when the adapter is off.
        if (bluetoothAdapter == null) {
            this.mainHandler.post(new ErrorCallbackTask(connectCallback, 0));
        } else if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            this.mainHandler.post(new CallbackTask(connectCallback, 1));
        } else {
            this.pendingConnectCallback = connectCallback;
            this.idle = false;
            this.reconnectCount = 0;
            Context appContext = context.getApplicationContext();
            new WeakReference<>(appContext);
            // Connect timeout of 10 s; onConnectionStateChange replaces it with 3 s once the link
            // is up.
            this.timeoutTask = new DispatchTask(7, this, connectCallback);
            this.mainHandler.postDelayed(this.timeoutTask, 10000);
            this.workerPool.execute(new BleTask(this, device, appContext, 1));
        }
    }

    public final boolean isDisconnected() {
        return gatt == null;
    }

    /**
     * Name from the advertisement record; null before connect and after teardown has cleared
     * scanResult.
     */
    public final String getDeviceName() {
        if (scanResult == null || scanResult.getScanRecord() == null) return null;
        return scanResult.getScanRecord().getDeviceName();
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Read before resetState clears the field; non-null means the link failed while connecting
        // rather than after it was published.
        StatusCallback pendingCallback = pendingConnectCallback;
        // A link that ends is torn down below whatever its status, a clean (0) one included.
        if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
            mainHandler.removeCallbacks(timeoutTask);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // 连接成功，重新计时并在工作线程执行后续 GATT 操作
                mainHandler.postDelayed(timeoutTask, 3000);
                workerPool.execute(new GattTask(gatt, 1));
            }
        } else {
            // A drop with status 0x85 is retried on the worker pool: reconnectCount becomes 1 and
            // then 2 with retries, and the third such drop falls through to teardown. The connect
            // timeout keeps running during the retries.
            if (0x85 == status && ++reconnectCount < 3) {
                workerPool.execute(new TaskRunnable(status, 3, this, gatt));
                return;
            }
            // mainHandler is used for every report before resetState nulls it.
            mainHandler.removeCallbacks(timeoutTask);
            if (pendingCallback != null) {
                mainHandler.post(new ErrorCallbackTask(pendingCallback, 1));
            } else {
                if (this.listeners != null && this.listeners.size() > 0) {
                    for (DisconnectListener listener : this.listeners) {
                        listener.onDisconnect();
                    }
                    this.listeners.clear();
                }
            }
            // resetState only clears fields and closes nothing, so the gatt given to this callback
            // is closed here.
            synchronized (this.stateLock) {
                resetState();
            }
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Ends the 3 s timeout armed on connect. Each path below either publishes the link or
        // calls closeConnection with 10004 for a missing service, 10005 for a missing
        // characteristic or 10007 when notifications could not be enabled.
        mainHandler.removeCallbacks(timeoutTask);
        BluetoothGattService service = gatt.getService(SERVICE_FFF0_UUID);
        BluetoothGattService service2 = gatt.getService(SERVICE_FFF1_UUID);
        int errorCode = -1;
        if (service == null || service2 == null) {
            errorCode = 10004;
        } else {
            dataCharacteristic = service.getCharacteristic(CHAR_FFE1_UUID);
            notifyCharacteristic = service.getCharacteristic(CHAR_FFE2_UUID);
            commandCharacteristic = service2.getCharacteristic(CHAR_FED7_UUID);
            otaCharacteristic = service2.getCharacteristic(CHAR_FED8_UUID);
            if (dataCharacteristic == null || notifyCharacteristic == null || commandCharacteristic == null || otaCharacteristic == null) {
                errorCode = 10005;
            } else {
                boolean notifySet = gatt.setCharacteristicNotification(notifyCharacteristic, true);
                // Because of short-circuit evaluation, notifications for the OTA characteristic
                // are only requested when the notify characteristic succeeded.
                boolean otaNotifySet = notifySet && gatt.setCharacteristicNotification(otaCharacteristic, true);
                if (!notifySet || !otaNotifySet) {
                    errorCode = 10007;
                } else {
                    // Standard Client Characteristic Configuration descriptor; writing
                    // ENABLE_NOTIFICATION_VALUE to it asks the peer to send notifications.
                    UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                    BluetoothGattDescriptor notifyDescriptor = notifyCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (notifyDescriptor != null) {
                        notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(notifyDescriptor);
                    }
                    BluetoothGattDescriptor otaNotifyDescriptor = otaCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (otaNotifyDescriptor != null) {
                        otaNotifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Android refuses a descriptor write while another is pending: after the
                        // first, this one is written from onDescriptorWrite.
                        if (notifyDescriptor == null) gatt.writeDescriptor(otaNotifyDescriptor);
                    }
                    // Unacknowledged writes are used wherever a characteristic supports them.
                    if ((dataCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        dataCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    if ((commandCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    // The link is published only here, after every check has passed; tempGatt is
                    // dropped because gatt now holds the link.
                    this.gatt = gatt;
                    this.tempGatt = null;
                    activeInstance = this;
                    StatusCallback resultCallback = pendingConnectCallback;
                    pendingConnectCallback = null;
                    writeTarget = new BleWriteTarget();
                    writeTarget.characteristic = dataCharacteristic;
                    writeTarget.handler = mainHandler;
                    writeTarget.executor = workerPool;
                    writeTarget.gatt = this.gatt;
                    if (resultCallback != null) {
                        mainHandler.postDelayed(new CallbackTask(resultCallback, 2), 300);
                    }
                    return;
                }
            }
        }
        closeConnection(gatt, errorCode);
    }

    /** The notify descriptor's write has completed: the OTA descriptor, set up in onServicesDiscovered, goes next. */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic ota = otaCharacteristic;
        // Looks up the OTA characteristic's descriptor with the UUID just written. Because the
        // written descriptor must belong to the notify characteristic, completion of the OTA write
        // itself starts no further write.
        BluetoothGattDescriptor otaNotifyDescriptor = ota == null ? null : ota.getDescriptor(descriptor.getUuid());
        if (otaNotifyDescriptor != null && descriptor.getCharacteristic() == notifyCharacteristic) {
            gatt.writeDescriptor(otaNotifyDescriptor);
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // A failed MTU exchange ends the attempt with 10006; a successful one only logs the size
        // and hands the next step to the worker pool.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mainHandler.removeCallbacks(timeoutTask);
            Log.e("RadarBLEManager", "onMtuChanged MTU协商失败");
            closeConnection(gatt, 10006);
        } else {
            Log.e("RadarBLEManager", "onMtuChanged: " + mtu);
            workerPool.execute(new GattTask(gatt, 0));
        }
    }

    /**
     * Without a connection it returns without calling listener. Otherwise it writes a 5-byte frame
     * to the command characteristic and expects the reply on the OTA characteristic within 3 s.
     */
    public final void sendQuery(ResultCallback listener) {
        if (gatt == null) return;
        TimeoutTask timeoutRunnable = new TimeoutTask(0, listener);
        // Waiting (and the timeout) before the write: the reply comes on the Bluetooth thread and can beat the lines after it.
        pendingResponseListener = new ResponseForwarder(this, timeoutRunnable, listener, 0);
        mainHandler.postDelayed(timeoutRunnable, 3000);
        commandCharacteristic.setValue(new byte[]{0, 32, 0, 1, 0});
        gatt.writeCharacteristic(commandCharacteristic);
    }

    public final void removeListener(DisconnectListener listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    /**
     * Blocks its thread with sleeps and a wait, so it has to run off the main looper, whose
     * handler fires the reply timeout. Each pass writes otaPackets from startIndex to the end,
     * then reads the device's reply. From that reply it decides whether the upload is done, needs
     * another pass or is given up with progress -4 and result 10000.
     */
    public final void resendOta(int startIndex, ActionCallback actionCallback, ProgressCallback listener) {
        if (gatt == null) return;
        Log.e("RadarBLEManager", "开始重发：" + startIndex);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Log.e("RadarBLEManager", "sendOtaFile: ", e);
        }
        // Cleared before writing, so a value seen after the loop replies to this pass; a reply
        // that arrives during the loop skips the wait below.
        responseData = null;
        resendCount++;
        ActionCallback actionCallback2 = actionCallback;
        BleTask timeoutRunnable = new BleTask(this, listener, actionCallback2, 3);
        ActionCallback actionCallback3 = new ActionCallback(2, this, timeoutRunnable);
        int size = otaPackets.size();
        int lastIndex = size - 1;
        for (int i = startIndex; i < size; i++) {
            byte[] packet = otaPackets.get(i);
            commandCharacteristic.setValue(packet);
            gatt.writeCharacteristic(commandCharacteristic);
            if (i < lastIndex) {
                try {
                    Thread.sleep(packetDelayMs);
                } catch (InterruptedException e) {
                    Log.e("RadarBLEManager", "sendOtaFile: ", e);
                }
            }
        }
        Log.e("RadarBLEManager", "重发完了");
        // The timeout and the one-shot listener are set only when no reply has come yet; the
        // thread then waits on otaLock until another thread notifies it.
        if (responseData == null) {
            mainHandler.postDelayed(timeoutRunnable, 3000);
            pendingResponseListener = actionCallback3;
            try {
                synchronized (otaLock) {
                    otaLock.wait();
                }
            } catch (InterruptedException e) {
                Log.e("RadarBLEManager", "sendOtaFile: ", e);
            }
        }
        // A pass that was aborted while it waited ends without a second report.
        if (otaAborted) return;
        byte[] responseDataSnapshot = responseData;
        // Still no reply after the wait, so the upload is abandoned.
        if (responseDataSnapshot == null) {
            this.otaAborted = true;
            if (listener != null) {
                listener.onProgress(-4, 0, 0);
            }
            actionCallback.onResult(10000, null);
            return;
        }
        responseData = null;
        Log.e("RadarBLEManager", new StringBuilder("重发 0x24: ")
                .append(RadarCmdUtils.isOtaUploadDidReceiveFileCmd(responseDataSnapshot)).toString());
        Log.e("RadarBLEManager", "重发 LastIndex: " + Integer.toHexString(responseDataSnapshot[4] & 0xFF));
        Log.e("RadarBLEManager", "重发 sendLen: " + RadarCmdUtils.otaLastReceiveLength(responseDataSnapshot) + " == " + this.sentLength);
        boolean lastIndexFlag = false;
        if (RadarCmdUtils.isOtaUploadDidReceiveFileCmd(responseDataSnapshot)) {
            int lastIndexSnapshot = responseDataSnapshot[4];
            // Byte 4 carries two 4-bit values; the flag needs them equal and a reply of at least 9
            // bytes, e.g. 0x33 gives 3 and 3. A flagged reply whose reported length equals
            // sentLength ends the upload here without any callback.
            lastIndexFlag = responseDataSnapshot.length >= 9 && (lastIndexSnapshot & 0x0F) == ((lastIndexSnapshot & 0xF0) >>> 4);
            if (lastIndexFlag && RadarCmdUtils.otaLastReceiveLength(responseDataSnapshot) == this.sentLength) return;
        }
        // Otherwise the low nibble picks the restart point: for 0x52 it is 2, so the next pass
        // starts at 3, or at 0 when the flag was set. A value at or beyond startIndex resets
        // resendCount to -1, which the next pass raises to 0. Another pass happens only while the
        // count is at most 4 and the reported length does not exceed sentLength.
        int lastIndex2 = responseDataSnapshot[4] & 0x0F;
        if (lastIndex2 >= startIndex) this.resendCount = -1;
        if (this.resendCount <= 4 && RadarCmdUtils.otaLastReceiveLength(responseDataSnapshot) <= this.sentLength) {
            resendOta(lastIndexFlag ? 0 : lastIndex2 + 1, actionCallback, listener);
            return;
        }
        Log.e("RadarBLEManager", new StringBuilder("OTA重发超过了")
                .append(this.resendCount + 1).append("次").toString());
        // Giving up marks the upload aborted, disconnects under stateLock and reports progress -4
        // and result 10000.
        this.otaAborted = true;
        disconnectSafe();
        if (listener != null) {
            listener.onProgress(-4, 0, 0);
        }
        actionCallback.onResult(10000, null);
    }

    /**
     * Clears the link state after a drop without closing the gatt, which the caller closes;
     * notifyListener is kept.
     */
    public final void resetState() {
        idle = true;
        gatt = null;
        writeTarget = null;
        tempGatt = null;
        dataCharacteristic = null;
        notifyCharacteristic = null;
        commandCharacteristic = null;
        otaCharacteristic = null;
        pendingConnectCallback = null;
        mainHandler = null;
        scanResult = null;
        activeInstance = null;
        if (workerPool != null) {
            workerPool.shutdown();
            workerPool = null;
        }
        System.gc();
    }

    public final void setNotifyListener(ResultCallback listener) {
        synchronized (this.stateLock) {
            this.notifyListener = listener;
        }
    }

    /**
     * Public teardown; it takes stateLock so it cannot run during connect or during the drop
     * handling.
     */
    public final void disconnectSafe() {
        synchronized (this.stateLock) {
            disconnect();
        }
    }

    /**
     * Closes both the connecting and the published gatt and clears all link state, including
     * notifyListener and the disconnect listeners, which are discarded without being called.
     */
    public final void disconnect() {
        idle = true;
        if (tempGatt != null) {
            tempGatt.disconnect();
            tempGatt.close();
            tempGatt = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            this.gatt = null;
        }
        writeTarget = null;
        activeInstance = null;
        notifyListener = null;
        dataCharacteristic = null;
        notifyCharacteristic = null;
        commandCharacteristic = null;
        otaCharacteristic = null;
        pendingConnectCallback = null;
        mainHandler = null;
        scanResult = null;
        if (workerPool != null) {
            workerPool.shutdown();
            workerPool = null;
        }
        if (listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }
        System.gc();
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Packets are told apart by characteristic identity, which works because the fields hold
        // the objects found in onServicesDiscovered.
        if (characteristic == notifyCharacteristic) {
            byte[] value = characteristic.getValue();
            // Packets accepted by packetFilter go to notifyListener on the worker pool; the rest,
            // or all of them when no filter is set, go to dataListener on this callback thread.
            if (this.packetFilter != null && this.packetFilter.accept(value)) {
                if (this.notifyListener != null) {
                    workerPool.execute(new CmdAckRunnable(this.notifyListener, value));
                }
            } else if (this.dataListener != null) {
                this.dataListener.onBytes(value);
            }
        } else if (characteristic == otaCharacteristic) {
            // Stored before the listener is taken, so a resend pass that has finished writing sees
            // the reply even when no listener is registered yet.
            responseData = characteristic.getValue();
            BytesCallback listener = this.pendingResponseListener;
            pendingResponseListener = null;
            if (listener != null) listener.onBytes(responseData);
        }
    }

    /**
     * Starts an upload by sending the file length and checksum, with the reply going to a
     * ResponseHandler registered as pendingResponseListener and a 3 s timeout. The stream's
     * available() count is used as the file length, or 0 if that call throws. With no connection
     * nothing is sent and neither callback is called.
     */
    public final void sendOta(byte major, byte minor, byte patch, int crc, InputStream stream, ProgressCallback listener) {
        int fileLength = 0;
        try {
            fileLength = stream.available();
        } catch (IOException ignored) {
        }
        String deviceName = this.getDeviceName();
        // A device whose advertised name has this prefix gets a 10 ms gap between resent packets;
        // all others get 50 ms.
        if (deviceName != null && deviceName.startsWith("Rd-01")) {
            this.packetDelayMs = 10;
        } else {
            this.packetDelayMs = 50;
        }
        UpgradeCallback otaCallback = new UpgradeCallback(this, listener, stream);
        if (this.gatt != null) {
            TimeoutTask timeoutTask = new TimeoutTask(0, otaCallback);
            ResponseHandler handler = new ResponseHandler(this, timeoutTask, otaCallback, 0);
            this.expectedLength = fileLength;
            // 0x22 命令帧，携带文件长度（小端）与 crc 参数
            byte[] command = new byte[]{0, 34, 0, 12, 0, patch, minor, major, 0, (byte) fileLength, (byte) (fileLength >>> 8), (byte) (fileLength >>> 16), (byte) (fileLength >>> 24), 0, 0, 0};
            // Only the low 16 bits of crc are sent, in bytes 13 and 14, low byte first.
            command[13] = (byte) (crc);
            command[14] = (byte) (crc >>> 8);
            // Example: a fileLength of 74565 (0x12345) fills bytes 9 to 12 with 0x45, 0x23, 0x01,
            // 0x00; the version fills bytes 5 to 7 as patch, minor, major.
            commandCharacteristic.setValue(command);
            gatt.writeCharacteristic(commandCharacteristic);
            mainHandler.postDelayed(timeoutTask, 3000);
            this.pendingResponseListener = handler;
        }
    }

    /**
     * Handles for writes on the data characteristic, filled by onServicesDiscovered for a
     * published link.
     */
    public static final class BleWriteTarget {
        public BluetoothGatt gatt;
        public BluetoothGattCharacteristic characteristic;
        public Handler handler;
        public ExecutorService executor;
    }

    public interface ProgressCallback {
        void onProgress(int state, int total, int current);
    }

    public interface BytesCallback {
        void onBytes(byte[] data);
    }

    public interface PacketFilter {
        boolean accept(byte[] data);
    }

    public interface ResultCallback {
        void onResult(int resultCode, Object resultValue);
    }

    public interface DisconnectListener {
        void onDisconnect();
    }

    public interface BleCallback {
        void onScanResult(java.util.List results, boolean finished);
    }
}
