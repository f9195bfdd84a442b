/*
 * Manages one Bluetooth LE link to a radar device and runs its firmware upgrade through a separate
 * pair of OTA characteristics. connect checks the adapter, arms a connect timeout on a main-looper
 * handler and hands the connection work to a three-thread executor; stop, setNull and
 * closeWithCallResult later wipe the shared gatt, characteristic, handler and executor fields. The
 * upgrade chain requests the upgrade, parses the reply, sends the file in windows of packets and
 * then sends a finish/check command, reporting UpgradeProgress stages along the way. Each OTA
 * command writes once, posts a timeout task after TIMEOUT_INTERVAL and installs a reply handler in
 * otaLeNotify; replies and timeouts come back in through the public static handle and report
 * methods. File sending blocks a worker thread on sendFileWait until an acknowledgement or a
 * failure handler wakes it.
 */
package com.quaverel.radarsdk;

import androidx.emoji2.text.UpgradeStep;
import androidx.fragment.app.OtaReplyParser;

import connection.ConnectTimeoutTask;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import tasks.MultiGattCallback;
import tasks.OtaNotifyCallback;
import tasks.OtaTimeoutTask;
import tasks.ProgressResponse;
import tasks.ResendOtaTask;
import tasks.ResponseNotifyCallback;
import tasks.ResponseTimeoutTask;
import tasks.ResultCallbackTask;
import tasks.StartUploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import workers.WorkerTask;

import results.ResultPostTask;

import upload.FileUploadResponse;

/**
 * ble工具类
 */
@SuppressLint("MissingPermission")
public class RadarBLEManager {

    /**
     * Listeners are accepted only while the manager is running, and stopLocked clears and drops
     * the whole set.
     */
    public interface LeDisconnectedListener {
        void onLeDisconnected();
    }

    private static final String TAG = "RadarBLEManager";
    /**
     * Static, so every instance shares it: while it is non-null, connect on any instance refuses
     * with ERROR_EXISTING_DEVICE_CONNECTION. Each teardown method resets it to null.
     */
    static RadarBLEManager connectedManager;
    private static short count = 0;

    /**
     * Write and notify characteristic pairs for normal commands and for OTA, each under its own
     * service; the OTA methods below write only through otaCharacteristicWrite.
     */
    static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");               // 蓝牙服务 UUID
    static final UUID OTA_UUID_SERVICE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");               // OTA 蓝牙服务 UUID
    static final UUID UUID_CHARACTERISTIC_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"); // 写数据的属性 Characteristic UUID
    static final UUID UUID_CHARACTERISTIC_NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"); // 通知数据的属性 Characteristic UUID
    static final UUID OTA_UUID_CHARACTERISTIC_WRITE = UUID.fromString("0000fed7-0000-1000-8000-00805f9b34fb"); // 写数据的属性 Characteristic UUID
    static final UUID OTA_UUID_CHARACTERISTIC_NOTIFY = UUID.fromString("0000fed8-0000-1000-8000-00805f9b34fb"); // 通知数据的属性 Characteristic UUID

    /**
     * String forms of the two service UUIDs declared above.
     */
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String OTA_SERVICE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * Lets the caller tell unsolicited report packets apart from replies to commands; connect
     * stores it in reportingDecide.
     */
    public interface ReportingDataDecide {
        boolean isReportingData(byte[] received);
    }

    /**
     * Status codes passed to onProgress: negative values are failures, and 1 to 6 are stages in
     * the order this class emits them. Failure codes are always reported with both sizes set to
     * zero.
     */
    public interface UpgradeProgress {

        int ERROR = -1;
        int SEND_FILE_FAIL = -4;
        int VERIFICATION_FAIL = -5;

        int ENTERING_UPGRADE_STATUS = 1;
        int SEND_FILE = 2;
        int SEND_FILE_SUCCESS = 3;
        int PREPARE_VERIFICATION = 4;
        int VERIFICATION_SUCCESS = 5;
        int EXIT_UPGRADE_STATUS = 6;


        /**
         * @param status        状态
         * @param totalByte     文件总大小
         * @param sendFileByte  文件已发送大小
         */
        void onProgress(int status, long totalByte, long sendFileByte);
    }

    /**
     * Public holder for handler, gatt, characteristics and executor; every teardown sets the whole
     * properties reference to null, so readers must expect null after stop.
     */
    public static class Properties {
        public Handler handler;
        public BluetoothGatt gatt;
        public BluetoothGattCharacteristic characteristicWrite;
        public BluetoothGattCharacteristic characteristicNotify;
        public ExecutorService executor;
    }

    /**
     * Starts true; connectDevice clears it only after both adapter checks pass, and stopLocked and
     * setNull set it again. addLeDisconnectedListener ignores calls while it is true.
     */
    @SuppressWarnings("all")
    public volatile boolean stopped = true;                  // 是否停止

    /**
     * Connected GATT; every OTA command method returns silently while it is null, without calling
     * its callback.
     */
    volatile BluetoothGatt mGatt;                            // 通信 ble
    /**
     * Held by both connect overloads, stop and setOnReportListener, so a connect cannot interleave
     * with a teardown.
     */
    final Object lock = new Object();                        // 同步锁
    public Properties properties = new Properties();


    /***** 连接相关 *****/

    private ScanResult sr;                                   // 广播对象

    /**
     * GATT returned by connectGatt while connecting; stopLocked disconnects and closes it as well
     * as mGatt.
     */
    BluetoothGatt waitBle;                                   // 连接等待 的ble
    Handler handler;                                         // 用来发送消息
    /**
     * Posted on handler with the caller's timeout in connectDevice.
     */
    Runnable connectTimeout;                                 // 连接超时回调
    HashSet<LeDisconnectedListener> listeners;               // 断开连接回调
    LeResult result;                                         // 连接结果回调
    volatile ReportingDataDecide reportingDecide;            // 判断是否是上报数据回调
    volatile LeResponse leReport;                            // 设备返回数据回调
    public LeNotify cmdLeNotify;                             // ble 发送命令后结果回调
    /**
     * Reply handler for the OTA notify channel; each OTA command replaces it, so only the latest
     * command's handler is held.
     */
    LeNotify otaLeNotify;                                    // ota 相关

    BluetoothGattCharacteristic characteristicWrite;         // ble 写特征 characteristic
    BluetoothGattCharacteristic otaCharacteristicWrite;      // ota ble 写特征
    BluetoothGattCharacteristic characteristicNotify;        // ble 收消息特征 characteristic
    BluetoothGattCharacteristic otaCharacteristicNotify;     // ota ble 收消息止征


    /***** 后台操作 *****/

    ExecutorService executor;                                // 后台线程池


    /***** 工具*****/

    /**
     * 保存ota升级执行程序结果
     */
    volatile byte[] otaUploadResult;

    /**
     * 每次发送文件大小 之前发送失败的文件的大小
     */
    private int lastSendSize = 0;

    /**
     * 发送文件前 获取回应超时等待
     */
    private final Object sendFileWait = new Object();

    /**
     * Bytes of the file counted as delivered, set to fileSize minus residueLength after each
     * acknowledged window and compared with the size the device reports in its ack.
     */
    private int sendLength = 0;

    /**
     * Length of the final partial window, residueLength modulo the window size in bytes; zero when
     * the remainder is an exact number of windows.
     */
    private int lastLoopLength = 0;
    /**
     * Bytes still to be read from the stream and written; the send loop runs while it is positive.
     */
    private int residueLength = 0;

    /**
     * Packets of the current window, kept so resendOtaFromIndex can rewrite them by index; cleared
     * after each window and on stop.
     */
    private ArrayList<byte[]> sendBytes;
    /**
     * File size stored by requestUpgrade and used by sendOtaFile to size the transfer.
     */
    private int fileSize;
    /**
     * Set by the failure handlers and when resending gives up; the sender checks it after each
     * wake and after each packet, then returns without further callbacks.
     */
    private boolean sendOtaStop;
    /**
     * Resend passes without progress; sendOtaFile sets it to 0 and resendOtaFromIndex increments
     * it on entry.
     */
    private int resendOtaCount;

    /**
     * Pause in milliseconds between packet writes: the upgrade entry points set 10 for devices
     * whose advertised name starts with "Rd-01" and 50 otherwise.
     */
    private int sleepInterval = 50;

    /**
     * The counter starts at 0 and is incremented on entry, so passes 1 through 4 may recurse and
     * the fifth gives up: at most five resend passes run while the device does not advance.
     */
    private final int maxResendOtaCount = 4;//重发文件失败次数

    /**
     * Set true when the device accepts the upgrade request; cleared on stop and on failed step or
     * verification results.
     */
    private boolean isUpgrading = false;//是否处于升级状态

    /**
     * Highest packet seq in a full window, so a window holds maxTotalIndex + 1 packets; replaced
     * by the last byte of a successful upgrade-request reply.
     */
    private byte maxTotalIndex = 15;

    /**
     * Reset to 0 on every connectDevice.
     */
    int reConnectionNum = 0;//重启尝试连接设备次数
    private final int maxConnectionNum = 3;//重启尝试连接设备次数

    private final int gattStatus133 = 133;//gatt状态133，即gatt不可连接
    /**
     * Set to 5 by the upgrade entry points and decremented by each requestUpgrade call.
     */
    private int requestUpgradeCount = 5;

    /**
     * Result codes handed to LeResponse callbacks; LE_ACK_TIMEOUT is passed when a reply window of
     * TIMEOUT_INTERVAL milliseconds runs out or a send failure wakes the sender.
     */
    @SuppressWarnings("unused")
    public static final int LE_SUCCESS = 0;
    public static final int LE_FAIL = 10000;
    public static final int LE_ACK_TIMEOUT = 10001;
    public static final int TIMEOUT_INTERVAL = 3000;//response超时时间, 毫秒

    /**
     * Extra GATT callback from the six-argument connect; connectDevice adds it to the
     * MultiGattCallback and then clears it.
     */
    private BluetoothGattCallback otherCallback;
    /**
     * Always passed to the constructor of the MultiGattCallback built by connectDevice.
     */
    private BluetoothGattCallback radarLeCallback = new RadarGattCallback(this);

    public interface LeNotify {
        void onLeNotify(byte[] data);
    }

    public interface LeResponse {
        void onLeResponse(int code, Object data);
    }

    /**
     * Returns the shared connected instance, which is null after any teardown.
     */
    public static RadarBLEManager getConnectedManager() {
        return connectedManager;
    }

    /**
     * Forwards to notifyCloseResult, which calls result without checking for null.
     */
    public static void postCloseResult(LeResult result, int code) {
        notifyCloseResult(result, code);
    }

    /**
     * <pre>
     * 连接设备并启动数据接收功能；之后将设备记为已链接状态。
     * 使用 handler + 队列的模式
     * </pre>
     *
     * @param context        上下文
     * @param sr             ScanResult
     * @param reportingData  返回数据判断
     * @param timeout        连接超时时间
     * @param otherCallback  gatt回调
     * @param result         设备链接情况回调
     */
    public void connect(Context context, ScanResult sr, ReportingDataDecide reportingData, int timeout, BluetoothGattCallback otherCallback, LeResult result) {
        // Throws on a null context or scan result. Otherwise, under lock, it either starts
        // connecting with this scan result or, if a manager is already connected, reports
        // ERROR_EXISTING_DEVICE_CONNECTION synchronously on the caller's thread while still
        // holding the lock. Unlike the five-argument overload, it stores otherCallback so that
        // connectDevice chains it.
        if (context == null) {
            throw new IllegalArgumentException("Context == null");
        }
        if (sr == null) {
            throw new IllegalArgumentException("ScanResult == null");
        }
        synchronized (lock) {
            if (connectedManager == null) {
                // 如果未设置主设备，将当前设备设为主设备
                this.sr = sr;
                this.reportingDecide = reportingData;
                this.otherCallback = otherCallback;
                connectDevice(context,  this.sr.getDevice(), timeout, result);   // 将广播对象传到连接方法内
                return;
            }
            if (result != null) {
                result.callback(LeResult.ERROR_EXISTING_DEVICE_CONNECTION, null);
            }
        }

    }

    /**
     * Public static entry point to the private connectGatt.
     */
    public static void connectGattDevice(RadarBLEManager radarBleLinked, BluetoothDevice device, Context context, MultiGattCallback callback) {
        radarBleLinked.connectGatt(device,context,callback);
    }

    public static void handleConnectTimeout(RadarBLEManager radarBleLinked, LeResult result) {
        radarBleLinked.onConnectTimeout(result);
    }

    private void connectGatt(BluetoothDevice device,Context context,MultiGattCallback  callback){
        // autoConnect false with TRANSPORT_LE asks for a direct LE connection; the returned GATT
        // goes into waitBle so stop can close it before the connection completes.
        waitBle = device.connectGatt(context, false,callback, BluetoothDevice.TRANSPORT_LE);
    }

    private void onConnectTimeout(LeResult result) {
        // stop runs before the callback, so the caller receives LE_ACK_TIMEOUT only after the
        // pending GATT is closed and the state is cleared.
        stop();
        if (result != null) {
            result.callback(LE_ACK_TIMEOUT, null);
        }
    }
    /**
     * <pre>
     * 连接设备并启动数据接收功能；之后将设备记为已链接状态。
     * 使用 handler + 队列的模式
     * </pre>
     *
     * @param context        上下文
     * @param sr             ScanResult
     * @param reportingData  返回数据判断
     * @param timeout        连接超时时间
     * @param result         设备链接情况回调
     */
    @SuppressWarnings("unused")
    public void connect(Context context, ScanResult sr, ReportingDataDecide reportingData, int timeout, LeResult result) {
        // Same as the six-argument connect, but this call supplies no extra GATT callback.
        if (context == null) {
            throw new IllegalArgumentException("Context == null");
        }
        if (sr == null) {
            throw new IllegalArgumentException("ScanResult == null");
        }
        synchronized (lock) {
            if (connectedManager == null) {
                // 如果未设置主设备，将当前设备设为主设备
                this.sr = sr;
                this.reportingDecide = reportingData;
                connectDevice(context, this.sr.getDevice(), timeout, result);   // 将广播对象传到连接方法内
                return;
            }
            if (result != null) {
                result.callback(LeResult.ERROR_EXISTING_DEVICE_CONNECTION, null);
            }
        }
    }


    /**
     * Builds a new executor and main-looper handler for this connection, fails fast when Bluetooth
     * is missing or off, then arms the timeout and queues the connect. The executor has three
     * fixed threads and a queue of 100; under the default rejection policy a further execute
     * throws RejectedExecutionException.
     */
    private void connectDevice(Context context, BluetoothDevice device,int timeout, LeResult result) {
        // 创建线程池
        executor = new ThreadPoolExecutor(
                3,
                3,
                0,
            TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(100));
        // Uses the main looper, so result callbacks and the connect timeout run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // Codes 0 and 1 go to ResultCallbackTask for no adapter and adapter not on. The task is
        // posted before setNull clears the handler field, and it still runs because clearing the
        // field does not remove a queued message.
        if (adapter == null) {
            if (result != null) {
                handler.post(new ResultCallbackTask(result,0));
            }
            setNull();
            return;
        }
        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            if (result != null) {
                handler.post(new ResultCallbackTask(result,1));
            }
            setNull();
            return;
        }

        // 初始化参数
        this.result = result;
        // Cleared only after both adapter checks pass, so a refused connect leaves stopped true.
        this.stopped = false;
        reConnectionNum = 0;

        // 开启连接超时任务
        context = context.getApplicationContext();
        // The timeout is armed before the connect job is queued, so it also covers time spent
        // waiting for a worker thread.
        connectTimeout = new ConnectTimeoutTask(this, 3, result);
        handler.postDelayed(connectTimeout, timeout);   // 设置连接运行时间

        // 采用多代理
        MultiGattCallback callback = new MultiGattCallback(radarLeCallback);
        // Cleared after use so that a later connect does not chain the same callback again.
        if (otherCallback != null) {
            callback.callbacks.add(otherCallback);
            otherCallback = null;
        }
        // The connect is handed to a WorkerTask on the executor with the device, the application
        // context and the combined callback.
        executor.execute(new WorkerTask(this,device,context,callback,4));
    }

         /*********************    OTA 相关    *********************/

    /**
     * 获取固件版本
     *
     * @param callback 结果回调
     */
    public void readFirmwareVersion(LeResponse callback) {
        // Writes the version command on the OTA characteristic, arms a timeout task for
        // TIMEOUT_INTERVAL and installs a ResponseNotifyCallback for the reply; with no connection
        // it returns without calling callback.
        if (mGatt == null) {
            return;
        }
        ResponseTimeoutTask task = new ResponseTimeoutTask(0,callback);
        byte[] firmwareVersionCmd = RadarCmdUtils.getFirmwareVersionCmd();
        otaCharacteristicWrite.setValue(firmwareVersionCmd);
        mGatt.writeCharacteristic(otaCharacteristicWrite);
        handler.postDelayed(task, TIMEOUT_INTERVAL);
        otaLeNotify = new ResponseNotifyCallback(this,task,callback,0);
    }

    /**
     * 请求升级固件
     * @param requestUpgradeType 请求升级类型
     * @param crc 检验
     * @param inputStream 升级文件输入流
     */
    private void upgrade(byte requestUpgradeType, byte memory, byte partnum, int crc, InputStream inputStream, UpgradeProgress progressCallback) {
        // Uses available() as the file size, falling back to 0 if it throws; the stream is handed
        // to the FileUploadResponse so the reply to the request can go on with it.
        int length;
        try {
           length = inputStream.available();
        } catch (IOException e) {
            length = 0;
        }

        // getName reads the advertised name, so a scan record without a name takes the 50 ms
        // branch.
        if(getName() != null && getName().startsWith("Rd-01")){
            sleepInterval = 10;
        }else{
            sleepInterval = 50;
        }
        // Reset before each upgrade so requestUpgrade counts down from 5.
        requestUpgradeCount = 5;
        requestUpgrade(requestUpgradeType, memory, partnum, crc, length, new FileUploadResponse(this,progressCallback,inputStream,2));
    }

    /**
     * 请求升级固件
     * @param bytes 升级包的前 3 个字节
     * @param crc 检验
     * @param file 升级文件
     */
    public void upgrade(byte[] bytes, int crc, File file, UpgradeProgress progressCallback) {
        // Needs three header bytes for type, memory and partnum; a shorter array returns without
        // any callback.
        if (bytes.length < 3) {
            return;
        }
        // File.length gives 0 for a missing file, and the int cast keeps only the low 32 bits of
        // larger sizes.
        long length = file.length();

        if(getName() != null && getName().startsWith("Rd-01")){
            sleepInterval = 10;
        }else{
            sleepInterval = 50;
        }

        //重置请求升级次数
        requestUpgradeCount = 5;

        requestUpgrade(bytes[0], bytes[1], bytes[2], crc, (int)length, new FileUploadResponse(this,progressCallback,file,3));
    }

    /**
     * 请求升级固件，在后台计算文件 crc
     * @param bytes 升级包的前 3 个字节
     * @param file 升级文件
     */
    public void upgrade(byte[] bytes, File file, UpgradeProgress progressCallback) {
        // Computes the CRC off the caller's thread by queuing a WorkerTask with the file and
        // header. handleCrcAndUpgrade exposes computeCrcAndUpgrade, which computes the CRC and
        // calls the explicit-CRC overload.
        if (bytes.length < 3) {
            return;
        }
        executor.execute(new WorkerTask(this, file, bytes, progressCallback, 3));
    }

    /**
     * Sends a stream that is already open, reporting through a ProgressResponse in mode 1; the
     * stream is not closed here.
     */
    private void sendFileFromStream(InputStream inputStream,UpgradeProgress progressCallback) {
        ProgressResponse response = new ProgressResponse(this,progressCallback,1);
        sendOtaFile(inputStream, response, progressCallback);
    }

    public static void sendFile(RadarBLEManager radarBleLinked, File file, UpgradeProgress progressCallback) {
        radarBleLinked.openFileAndSend(file, progressCallback);
    }

    /**
     * Opens the file, sends it and then closes it. sendOtaFile blocks until the transfer ends, so
     * the stream is closed only after the last packet or a failure. A missing file reports ERROR
     * with zero sizes.
     */
    private void openFileAndSend(File file,UpgradeProgress progressCallback) {

        //读取文件流
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "upgrade: ", e);
            if (progressCallback != null) {
                progressCallback.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }
        ProgressResponse response = new ProgressResponse(this,progressCallback,2);
        sendOtaFile(fis, response, progressCallback);
        try {
            fis.close();
        } catch (IOException ignored) {
        }
    }

    /****重发回调*****/
    public static void handleResendAck(RadarBLEManager radarBleLinked, Runnable releaseTask, byte[] bytes) {
        // Public static entry point to the private onResendAck.
        radarBleLinked.onResendAck(releaseTask,bytes);
    }

    public static void handleSendFileFailure(RadarBLEManager radarBleLinked, UpgradeProgress progressCallback, LeResponse callback) {
        radarBleLinked.onSendFileFailure(progressCallback,callback);
    }

    public static void handleResendFailure(RadarBLEManager radarBleLinked, UpgradeProgress progressCallback, LeResponse callback) {
        radarBleLinked.onResendFailure(progressCallback,callback);
    }

    /**
     * Marks the transfer stopped and reports first, then wakes the sender; the woken sender sees
     * sendOtaStop and returns without reporting again.
     */
    private void onResendFailure(UpgradeProgress progressCallback, LeResponse callback) {
        sendOtaStop = true;
        if(progressCallback!=null){
            progressCallback.onProgress(UpgradeProgress.SEND_FILE_FAIL,0,0);
        }
        if(callback!=null){
            callback.onLeResponse(RadarBLEManager.LE_ACK_TIMEOUT,null);
        }
        // notify needs the monitor, and the sender holds the same lock across its check and wait,
        // so the wake cannot fall between them.
        synchronized (sendFileWait) {
            sendFileWait.notify();
        }
    }

    /**
     * Cancels releaseTask so the timeout cannot also fire, then queues a ResendOtaTask in mode 1
     * on the executor; bytes is not used here.
     */
    private void onResendAck(Runnable releaseTask, byte[] bytes) {
        handler.removeCallbacks(releaseTask);
        executor.execute(new ResendOtaTask(this,1));
    }

    /**
     * Same reporting and wake-up as onResendFailure.
     */
    private void onSendFileFailure(UpgradeProgress progressCallback, LeResponse callback) {
        sendOtaStop = true;
        if(progressCallback!=null){
            progressCallback.onProgress(UpgradeProgress.SEND_FILE_FAIL,0,0);
        }
        if(callback!=null){
            callback.onLeResponse(RadarBLEManager.LE_ACK_TIMEOUT,null);
        }
        synchronized (sendFileWait) {
            sendFileWait.notify();
        }
    }

    public static void notifySendFileWaiterAfterSend(RadarBLEManager radarBleLinked) {
        radarBleLinked.wakeSendFileWaiterFromSend();
    }

    /**
     * Wakes the sender without setting sendOtaStop, so the sender goes on to read otaUploadResult.
     */
    private void wakeSendFileWaiterFromSend() {
        synchronized (sendFileWait) {
            sendFileWait.notify();
        }
    }

    /***** resend *****/
    private void resendOtaFromIndex(int startIndex, LeResponse callback,UpgradeProgress progressCallback) {
        // Rewrites the current window from startIndex and waits for the device's ack. It then
        // returns on a full match, recurses from the next missing packet, or gives up and stops
        // the connection. It runs on the blocking sender thread and returns only when the window
        // is resolved or the transfer has stopped. With no connection it returns at once and
        // leaves sendOtaStop unchanged.
        if (mGatt == null) {
            return;
        }

        try {
            // A 300 ms pause before each pass; an interrupt only ends the pause early.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            //
        }
        //重置上一次结果
        otaUploadResult = null;

        //重发次数+1
        resendOtaCount++;

        // A new timeout task and notify handler for this pass, built in mode 0, where sendOtaFile
        // uses mode 1.
        OtaTimeoutTask task = new OtaTimeoutTask(this,progressCallback,callback,0);
        OtaNotifyCallback notify = new OtaNotifyCallback(this,task,0);

        int size = sendBytes.size();
        int last = size - 1;

        byte[] bytesToSend;
        // Packets before startIndex were acknowledged and are not written again; with 16 stored
        // packets and startIndex 10, indexes 10 to 15 are rewritten.
        for (int i = startIndex; i < size; i++) {

            bytesToSend = sendBytes.get(i);
            otaCharacteristicWrite.setValue(bytesToSend);
            mGatt.writeCharacteristic(otaCharacteristicWrite);



            // No pause follows the last packet, so waiting for the ack starts right after the
            // final write.
            if (i < last) {
                try {
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                }
            }
        }



        // Waits only if no ack was stored during the writes; the check and the wait share the lock
        // that the wake-up methods take.
        synchronized (sendFileWait){
            if(otaUploadResult==null){
                handler.postDelayed(task, TIMEOUT_INTERVAL);
                otaLeNotify = notify;
                try {
                    sendFileWait.wait();
                } catch (InterruptedException e) {
                    //
                }
            }
        }

        // A failure handler has already reported and woken this thread, so it returns without
        // reporting.
        if (sendOtaStop) {
            return;
        }

        byte[] ack = null;
        // Woken with no ack and no stop, for example by an interrupt, is treated as a failure with
        // LE_FAIL.
        if (otaUploadResult == null) {
            sendOtaStop = true;
            if(progressCallback!=null){
                progressCallback.onProgress(UpgradeProgress.SEND_FILE_FAIL,0,0);
            }
            if(callback!=null){
                callback.onLeResponse(LE_FAIL, null);
            }
            return;
        } else {
            ack = otaUploadResult;
            otaUploadResult = null;
        }

        int nextStartIndex = 0;

        boolean isSuccess = false;
        // A success ack ends resending only when the size it reports equals sendLength; a success
        // with any other size falls through and restarts from index 0.
        if (RadarCmdUtils.isOtaUploadDidReceiveFileCmd(ack)) {
            isSuccess = RadarCmdUtils.isOtaUploadDidReceiveFileLastIndex(ack);
            if(isSuccess){
                int realSize = RadarCmdUtils.otaUploadDidReceiveFileSize(ack);
                //如果成功直接退出
                if (realSize == sendLength) {
                    return;
                }
            }
        }

        int lastIndex = RadarCmdUtils.otaUploadDidReceiveFileLastIndex(ack);

        // The device's last index reached at least this pass's start, which counts as progress:
        // the counter becomes -1, and the next pass's increment brings it to 0.
        if (lastIndex >= startIndex) {
            resendOtaCount = -1;
        }

        // Resending continues while the no-progress count allows and the device reports no more
        // bytes than were sent; otherwise the connection is stopped and SEND_FILE_FAIL and LE_FAIL
        // are reported.
        if (resendOtaCount <= maxResendOtaCount && RadarCmdUtils.otaUploadDidReceiveFileSize(ack) <= sendLength) {

            if (!isSuccess) {
                // An ack with last index 9, for example, restarts from index 10.
                nextStartIndex = lastIndex + 1;
            }
            resendOtaFromIndex(nextStartIndex, callback,progressCallback);
            return;
        }

        sendOtaStop = true;
        stop();
        if(progressCallback!=null){
            progressCallback.onProgress(UpgradeProgress.SEND_FILE_FAIL,0,0);
        }

        if(callback!=null){
            callback.onLeResponse(LE_FAIL, null);
        }

    }

    /**
     * Streams the firmware from the device's resume offset in windows of maxTotalIndex + 1
     * packets. After each window it waits for an ack and calls resendOtaFromIndex until the window
     * is fully received. It runs on a worker thread and blocks on sendFileWait. It ends with
     * SEND_FILE_SUCCESS and LE_SUCCESS, with a failure report, or with a quiet return after a
     * failure handler has already reported.
     */
    private void sendOtaFile(InputStream inputStream, LeResponse callback,UpgradeProgress progressCallback) {
        if (mGatt == null) {
            return;
        }
        otaUploadResult = null;

        OtaTimeoutTask task = new OtaTimeoutTask(this,progressCallback,callback,1);
        OtaNotifyCallback notify = new OtaNotifyCallback(this,task,1);

        // lastSendSize is the offset the device gave in its upgrade-request reply, so bytes the
        // device already holds are skipped and not resent.
        if (lastSendSize > 0) {
            try {
                inputStream.skip(lastSendSize);
            } catch (IOException ignored) {
                if(progressCallback!=null){
                    progressCallback.onProgress(UpgradeProgress.SEND_FILE_FAIL,0,0);
                }
                if(callback!=null){
                    callback.onLeResponse(LE_FAIL, null);
                }
                return;
            }

        }
        // Cleared only after the skip succeeds, so a stop left from an earlier transfer does not
        // end this one.
        sendOtaStop = false;

        // The capacity is only a starting size; packets are appended as they are written.
        sendBytes = new ArrayList<>(maxTotalIndex);

        //回调文件结束偏移位置
        //除于超过一次最大包的其余剩余包
        residueLength = fileSize - lastSendSize;    // 剩余需要发送数据总长度
        // Despite its name this is a byte count, the size of one full window: (maxTotalIndex + 1)
        // payloads, 16 payloads with the default of 15.
        int packageCount = (maxTotalIndex + 1) * RadarCmdUtils.OTA_PAYLOAD_LEN;    // 一次只能发送的最大包的数量
        // Worked example in payload units: 40.5 payloads remaining with 16-payload windows gives
        // lastLoopLength 8.5 payloads, so two full windows are sent and then a final window of 9
        // packets.
        lastLoopLength = residueLength % packageCount;  // 最后一次循环总长度 （当剩余数据总长度小于一次能发出的包时，以此运算）

        //已经发送文件总长度
        sendLength = 0;

        // Below, lastLoopSeq is lastLoopLength divided by the payload length, rounded up, minus
        // one: 8.5 payloads gives 8 + 1 - 1 = 8, the seq of the ninth packet. An exact multiple of
        // the window gives lastLoopLength 0 and lastLoopSeq -1, but then residueLength is larger
        // and every window uses maxTotalIndex.
        if (progressCallback != null) {
            progressCallback.onProgress(UpgradeProgress.SEND_FILE,fileSize,0);
        }


        //最后一次循环最大seq
        int lastLoopSeq = lastLoopLength / RadarCmdUtils.OTA_PAYLOAD_LEN + (lastLoopLength % RadarCmdUtils.OTA_PAYLOAD_LEN == 0 ? 0 : 1) - 1;
        //默认当前最大seq为最后一次循环的最大seq
        int maxLoopSeq = lastLoopSeq;
        //如果剩余长度大于一次能发出的包
        if (residueLength > lastLoopLength) {
            //修改一次能发出的最大seq为最大值
            maxLoopSeq = maxTotalIndex;
        }
        // Starting at 0 lets the first acknowledged window report progress, since elapsed realtime
        // since boot is almost always past 500 ms.
        long lastTime = 0L;

        // Counts packets within the current window and restarts at 0 after each ack.
        int seq = 0;
        //一包一包的读取
        while (residueLength > 0){
            // Every packet carries a full payload except possibly the last one of the file.
            int packageLength = Math.min(residueLength, RadarCmdUtils.OTA_PAYLOAD_LEN);

            //获取包 (当前循环最大seq，当前循环seq，本包长度)
            byte[] otaSendFileCmd = RadarCmdUtils.getOtaSendFileCmd(inputStream, maxLoopSeq, seq, packageLength);
            // A null packet from the stream ends the transfer with SEND_FILE_FAIL and LE_FAIL.
            if (otaSendFileCmd == null) {
                if(progressCallback!=null){
                    progressCallback.onProgress(UpgradeProgress.SEND_FILE_FAIL,0,0);
                }
                if(callback!=null){
                    callback.onLeResponse(LE_FAIL, null);
                }
                return;
            }

            // Stored before writing so resendOtaFromIndex can address it by its seq.
            sendBytes.add(otaSendFileCmd);
            otaCharacteristicWrite.setValue(otaSendFileCmd);
            mGatt.writeCharacteristic(otaCharacteristicWrite);
            residueLength -= packageLength;
            seq++;

            //本次循环最大发送包结束之后,本轮seq从0再开始计数
            if (seq > maxLoopSeq) {
                // The acknowledgement can already have been stored by the notify path. In that
                // case the wait is skipped, because no further notify would come to wake it. The
                // check and the wait hold the lock the wake-up takes, so no notify falls between them.
                synchronized (sendFileWait){
                    if(otaUploadResult==null){
                        //开启回应收集任务
                        handler.postDelayed(task, TIMEOUT_INTERVAL);
                        otaLeNotify = notify;
                        try {
                            sendFileWait.wait();
                        } catch (InterruptedException e) {
                            //
                        }
                    }
                }

                // A failure handler woke the wait and has already reported.
                if (sendOtaStop) {
                    sendBytes.clear();
                    return;
                }
                // Includes the resumed offset, since residueLength started at fileSize minus
                // lastSendSize; this is the total the device should now hold.
                sendLength = fileSize - residueLength;


                byte[] ack = otaUploadResult;
                otaUploadResult = null;
                //验证回复
                boolean isSuccess = false;
                if (RadarCmdUtils.isOtaUploadDidReceiveFileCmd(ack)) {
                    isSuccess = RadarCmdUtils.isOtaUploadDidReceiveFileLastIndex(ack);
                }

                //全部收到且大小一致时不需要重发
                if (!(isSuccess && RadarCmdUtils.otaUploadDidReceiveFileSize(ack) == sendLength)) {
                    // A success flag with a wrong size restarts the window from 0; otherwise
                    // resending starts after the last index the device received.
                    int nextStartIndex = isSuccess ? 0 : RadarCmdUtils.otaUploadDidReceiveFileLastIndex(ack) + 1;
                    //重发指定包
                    resendOtaCount = 0;
                    // Blocks until the window is resolved; the no-progress count starts at 0 for
                    // each window, so each window gets up to five passes.
                    resendOtaFromIndex(nextStartIndex, callback,progressCallback);


                    if (sendOtaStop) {
                        sendBytes.clear();
                        return;
                    }
                }

                //重置最大发送包
                if (residueLength > lastLoopLength) {
                    // If more than one final window's worth of data is left, the next window is
                    // full; otherwise it is the final partial window.
                    maxLoopSeq = maxTotalIndex;
                } else {
                    maxLoopSeq = lastLoopSeq;
                }


                // Cleared once the window is resolved, so indexes in sendBytes match the seqs of
                // the current window.
                sendBytes.clear();

                //进度计算0.5s变化一次
                if (SystemClock.elapsedRealtime() - lastTime > 500 && progressCallback != null) {
                    // Reported at most once per 500 ms of elapsed realtime; sendLength includes
                    // the resumed offset, which matches the fileSize total.
                    progressCallback.onProgress(UpgradeProgress.SEND_FILE,fileSize,sendLength);
                    lastTime = SystemClock.elapsedRealtime();
                }
                seq = 0;
            } else {
                try {
                    // Pause between packets inside a window; the last packet of a window is
                    // followed by the ack wait instead.
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    //
                }
            }

            // Checked after every packet, so a failure handler stops the writing within one
            // packet.
            if (sendOtaStop) {
                sendBytes.clear();
                return;
            }


        }

        // Reached when residueLength hits 0, including right away when the device already holds
        // the whole file.
        if (progressCallback != null) {
            progressCallback.onProgress(UpgradeProgress.SEND_FILE_SUCCESS,fileSize,sendLength);
        }
        if(callback!=null){
            callback.onLeResponse(LE_SUCCESS, null);
        }
    }

    /**
     * 检查固件是否合法
     *
     * @param progressCallback 结果回调
     */
    private void checkFirmware(LeResponse progressCallback) {
        // Sends the send-file-finish command and waits for its reply in the same way as the other
        // OTA commands, in mode 2; with no connection there is no callback.
        if (mGatt == null) {
            return;
        }
        ResponseTimeoutTask task = new ResponseTimeoutTask(2,progressCallback);
        otaCharacteristicWrite.setValue(RadarCmdUtils.getOtaSendFileFinishCmd());
        mGatt.writeCharacteristic(otaCharacteristicWrite);
        handler.postDelayed(task, TIMEOUT_INTERVAL);
        otaLeNotify = new ResponseNotifyCallback(this,task,progressCallback,2);
    }

    public static void handleFirmwareVersionAck(byte[] bytes, LeResponse callback) {
        parseFirmwareVersionAck(bytes,callback);
    }

    public static void handleOtaSendFileAck(byte[] bytes, LeResponse callback) {
        parseCheckFirmwareAck(bytes,callback);
    }

    public static void handleCrcAndUpgrade(RadarBLEManager radarBleLinked, File file, byte[] bytes, UpgradeProgress progressCallback) {
        radarBleLinked.computeCrcAndUpgrade(file, bytes, progressCallback);
    }

    private void computeCrcAndUpgrade(File file, byte[] bytes, UpgradeProgress progressCallback) {
        // 未传crc 自行计算
        int crc = 0xFFFF;
        // If reading the file fails, 0xFFFF is sent as the CRC and the upgrade still goes ahead.
        try {
            crc = RadarCmdUtils.crc16CcittFalseFile(file);
        } catch (IOException ignored) {
        }
        upgrade(bytes, crc, file, progressCallback);
    }

    public static void handleFirmwareVersionResponse(RadarBLEManager radarBleLinked, Runnable releaseTask, LeResponse callback, byte[] bytes) {
        radarBleLinked.onFirmwareVersionResponse(releaseTask,callback,bytes);
    }

    public static void handleCheckFirmwareResponse(RadarBLEManager radarBleLinked, Runnable releaseTask, LeResponse callback, byte[] bytes) {
        radarBleLinked.onCheckFirmwareResponse(releaseTask,callback,bytes);
    }

    public static void handleRequestUpgradeAck(RadarBLEManager radarBleLinked, byte[] bytes, LeResponse callback) {
        radarBleLinked.parseRequestUpgradeAck(bytes,callback);
    }

    public static void handleVerifyOutcomeFinal(RadarBLEManager radarBleLinked, UpgradeProgress progressCallback, int code, Object data) {
        radarBleLinked.handleVerifyResultFinal(progressCallback,code,data);
    }

    public static void handleUpgradeStepResult(RadarBLEManager radarBleLinked, UpgradeProgress progressCallback, int code, Object data) {
        radarBleLinked.handleStepResult(progressCallback,code,data);
    }

    public static void handleVerifyOutcome(RadarBLEManager radarBleLinked, UpgradeProgress progressCallback, int code, Object data) {
        radarBleLinked.handleVerifyResult(progressCallback,code,data);
    }

    public static void checkFirmwareBeforeUpgrade(RadarBLEManager radarBleLinked, UpgradeProgress result) {
        radarBleLinked.startFirmwareCheckAfterDelay(result);
    }

    public static void runFirmwareCheck(RadarBLEManager radarBleLinked, UpgradeProgress result) {
        radarBleLinked.startFirmwareCheck(result);
    }

    public static void runUpgradeOpenCallback(RadarBLEManager radarBleLinked, UpgradeProgress result, File file, int code, Object data) {
        radarBleLinked.onOpenFileResult(result,file,code,data);
    }

    private void onOpenFileResult(UpgradeProgress result, File file, int code, Object data) {
        // Any code other than LE_SUCCESS reports ERROR and ends the chain here; success reports
        // ENTERING_UPGRADE_STATUS and queues an UpgradeStep with the file on the executor.
        if(code!=LE_SUCCESS){
            if(result!=null){
                result.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }

        if(result!=null){
            result.onProgress(UpgradeProgress.ENTERING_UPGRADE_STATUS,0,0);
        }
        executor.execute(new UpgradeStep(this,
                file,
                result,
                6));
    }

    public static void handleUpgradeStartResult(RadarBLEManager radarBleLinked, UpgradeProgress result, InputStream inputStream, int code, Object data) {
        radarBleLinked.onStartResult(result,inputStream,code,data);
    }

    private void onStartResult(UpgradeProgress result, InputStream inputStream, int code, Object data) {
        // Stream variant of onOpenFileResult that queues the UpgradeStep with the input stream.
        if(code!=LE_SUCCESS){
            if(result!=null){
                result.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }

        if(result!=null){
            result.onProgress(UpgradeProgress.ENTERING_UPGRADE_STATUS,0,0);
        }

        executor.execute(new UpgradeStep(this,
                inputStream,
                result,
                4));
    }

    public static void handleEnterUpgradeResult(RadarBLEManager radarBleLinked, UpgradeProgress callback, int code, Object data) {
        radarBleLinked.onEnterUpgradeResult(callback,code,data);
    }

    private void onEnterUpgradeResult(UpgradeProgress callback, int code, Object data) {
        // A failure clears isUpgrading and reports ERROR; success reports PREPARE_VERIFICATION and
        // queues a StartUploadTask in mode 1, where handleStepResult uses mode 0.
        if(code!=LE_SUCCESS){
            isUpgrading = false;
            if(callback!=null){
                callback.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }

        if(callback!=null){
            callback.onProgress(UpgradeProgress.PREPARE_VERIFICATION,0,0);
        }

        executor.execute(new StartUploadTask(this,
                callback,
                1));
    }

    public static void sendFileStream(RadarBLEManager radarBleLinked, InputStream input, UpgradeProgress result) {
        radarBleLinked.sendFileFromStream(input,result);
    }


    public static void reportRequestUpgradeTimeout(LeResponse callback) {
        notifyRequestUpgradeTimeout(callback);
    }

    public static void reportCheckFirmwareTimeout(LeResponse callback) {
        notifyCheckFirmwareTimeout(callback);
    }
    public static void reportFirmwareVersionTimeout(LeResponse callback) {
        notifyFirmwareVersionTimeout(callback);
    }

    public static void reportConnectUnavailable(LeResult result) {
        notifyConnectUnavailable(result);
    }

    public static void reportConnectDeviceUnavailable(LeResult result) {
        notifyConnectDeviceUnavailable(result);
    }


    /**
     * 请求升级，结果通过 response 异步回调
     * @param requestUpgradeType 请求升级类型
     * @param crc                是升级包的校验,CRC_16_CCITT
     * @param fileSize           文件大小
     * @param response           请求结果回调
     */
    private void requestUpgrade(byte requestUpgradeType, byte memory, byte partnum, int crc, int fileSize, LeResponse response) {
        // Stores fileSize for sendOtaFile, then writes the request and waits for the reply; each
        // call uses up one of the attempts counted in requestUpgradeCount.
        if (mGatt == null) {
            return;
        }
        byte[] otaRequestUpgradeCmd;
        requestUpgradeCount--;
        ResponseTimeoutTask task = new ResponseTimeoutTask(1,response);

        this.fileSize = fileSize;

        otaRequestUpgradeCmd = RadarCmdUtils.getRequestOtaUpgradeCmd(requestUpgradeType, memory, partnum, fileSize, crc);
        otaCharacteristicWrite.setValue(otaRequestUpgradeCmd);
        mGatt.writeCharacteristic(otaCharacteristicWrite);
        handler.postDelayed(task, TIMEOUT_INTERVAL);
        otaLeNotify = new ResponseNotifyCallback(this,task,response,1);
    }

    /**
     * callback must be non-null; on success the parsed version is passed as data.
     */
    private static void parseFirmwareVersionAck(byte[] bytes,LeResponse callback){
        if(RadarCmdUtils.isFirmwareVersionCmdAckSuccess(bytes)){
            callback.onLeResponse(LE_SUCCESS, RadarCmdUtils.getFirmwareVersion(bytes));
        }else {
            callback.onLeResponse(LE_FAIL, null);
        }

    }

    private static void parseCheckFirmwareAck(byte[] bytes,LeResponse callback){
        if(RadarCmdUtils.isOtaSendFileCmdAckSuccess(bytes)){
            callback.onLeResponse(LE_SUCCESS, null);
        }else {
            callback.onLeResponse(LE_FAIL, null);
        }

    }

    /**
     * No delay is applied here; it sends the check at once with a ProgressResponse in mode 3.
     */
    private void startFirmwareCheckAfterDelay(UpgradeProgress result) {
        LeResponse response = new ProgressResponse(this,result,3);
        checkFirmware(response);
    }

    private void handleStepResult(UpgradeProgress result, int code, Object data) {
        // Same handling as onEnterUpgradeResult, except that the StartUploadTask is queued in mode
        // 0.
        if(code!=LE_SUCCESS){
            isUpgrading = false;
            if(result!=null){
                result.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }

        if(result!=null){
            result.onProgress(UpgradeProgress.PREPARE_VERIFICATION,0,0);
        }
        executor.execute(new StartUploadTask(this,
                result,
                0));
    }

    /**
     * Same as startFirmwareCheckAfterDelay, but with ProgressResponse mode 0.
     */
    private void startFirmwareCheck(UpgradeProgress result) {
        LeResponse response = new ProgressResponse(this,result,0);
        checkFirmware(response);
    }


    /**
     * On failure it reports VERIFICATION_FAIL then ERROR and keeps the connection. On success stop
     * closes the connection before EXIT_UPGRADE_STATUS is reported, so the caller sees the exit
     * only after teardown.
     */
    private void handleVerifyResult(UpgradeProgress result, int code, Object data) {
        if(code!=LE_SUCCESS){
            isUpgrading = false;
            if(result!=null){
                result.onProgress(UpgradeProgress.VERIFICATION_FAIL,0,0);
                result.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }
        if(result!=null){
            result.onProgress(UpgradeProgress.VERIFICATION_SUCCESS,0,0);
        }

        stop();
        if(result!=null){
            result.onProgress(UpgradeProgress.EXIT_UPGRADE_STATUS,0,0);
        }
    }

    /**
     * Same handling as handleVerifyResult, reached through its own static entry point.
     */
    private void handleVerifyResultFinal(UpgradeProgress result, int code, Object data) {
        if(code!=LE_SUCCESS){
            isUpgrading = false;
            if(result!=null){
                result.onProgress(UpgradeProgress.VERIFICATION_FAIL,0,0);
                result.onProgress(UpgradeProgress.ERROR,0,0);
            }
            return;
        }
        if(result!=null){
            result.onProgress(UpgradeProgress.VERIFICATION_SUCCESS,0,0);
        }

        stop();
        if(result!=null){
            result.onProgress(UpgradeProgress.EXIT_UPGRADE_STATUS,0,0);
        }
    }

    /**
     * 关闭连接并回调结果
     */
    final void closeWithCallResult(BluetoothGatt gatt, int code) {
        // Closes the given GATT, clears the connection state and posts code to the stored
        // LeResult. Unlike stopLocked it leaves stopped, isUpgrading, leReport and the listeners
        // as they are, and it closes waitBle only if that is the gatt passed in.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        this.mGatt = null;
        this.properties = null;
        this.waitBle = null;
        this.characteristicWrite = null;
        this.characteristicNotify = null;
        this.otaCharacteristicWrite = null;
        this.otaCharacteristicNotify = null;
        this.connectedManager = null;
        this.sr = null;
        // result and handler are read into locals so the post still has them once the fields are
        // cleared.
        LeResult result = this.result;
        Handler handler = this.handler;
        this.result = null;
        if (result != null) {
            handler.post(new ResultPostTask(code, 4, result));
        }
        this.handler = null;
        if (executor != null) {
            // shutdown lets tasks already queued finish but accepts no new ones.
            executor.shutdown();
            executor = null;
        }
        System.gc();
    }

    /**
     * Resets state after a refused connect; it closes no GATT and sets stopped back to true.
     */
    final void setNull() {
        this.stopped = true;
        this.mGatt = null;
        this.properties = null;
        this.waitBle = null;
        this.characteristicWrite = null;
        this.characteristicNotify = null;
        this.otaCharacteristicWrite = null;
        this.otaCharacteristicNotify = null;
        this.result = null;
        this.handler = null;
        this.sr = null;
        this.connectedManager = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        System.gc();
    }

    /**
     * Callers hold lock, as stop does. It closes both the pending and the connected GATT, clears
     * the connection fields, the report listener and the disconnect listeners, and shuts the
     * executor down.
     */
    private void stopLocked() {
        this.stopped = true;
        this.isUpgrading = false;
        BluetoothGatt wait;
        // Reading into a local first means the field is read once before it is closed and nulled.
        if ((wait = waitBle) != null) {
            wait.disconnect();
            wait.close();
            waitBle = null;
        }
        BluetoothGatt gatt;
        if ((gatt = mGatt) != null) {
            gatt.disconnect();
            gatt.close();
            mGatt = null;
        }
        this.properties = null;
        this.connectedManager = null;
        this.leReport = null;
        this.characteristicWrite = null;
        this.characteristicNotify = null;
        this.otaCharacteristicWrite = null;
        this.otaCharacteristicNotify = null;
        this.result = null;
        this.handler = null;
        this.sr = null;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        System.gc();


    }

    public static void notifySendFileWaiter(RadarBLEManager radarBleLinked) {
        radarBleLinked.wakeSendFileWaiter();
    }

    /**
     * Wakes the sender without setting sendOtaStop, the same as wakeSendFileWaiterFromSend.
     */
    private void wakeSendFileWaiter() {
        synchronized (sendFileWait) {
            sendFileWait.notify();
        }
    }

    private static void notifyFirmwareVersionTimeout(LeResponse callback) {
        if (callback != null) {
            callback.onLeResponse(LE_ACK_TIMEOUT, null);
        }
    }

    private static void notifyCheckFirmwareTimeout(LeResponse callback) {
        if (callback != null) {
            callback.onLeResponse(LE_ACK_TIMEOUT, null);
        }
    }

    private static void notifyRequestUpgradeTimeout(LeResponse callback) {
        if (callback != null) {
            callback.onLeResponse(LE_ACK_TIMEOUT, null);
        }
    }

    /**
     * On success the reply supplies the resume offset into lastSendSize and, in its last byte, the
     * highest window seq into maxTotalIndex, both used by the next sendOtaFile; response must be
     * non-null.
     */
    private void parseRequestUpgradeAck(byte[] bytes, LeResponse response) {
        if (RadarCmdUtils.isRequestOtaUpgradeCmdAckSuccess(bytes)) {
            isUpgrading = true;
            lastSendSize = RadarCmdUtils.otaLastReceiveLength(bytes);
            maxTotalIndex = bytes[bytes.length - 1];
            response.onLeResponse(LE_SUCCESS, null);
        } else {
            response.onLeResponse(LE_FAIL, null);
        }
    }

    /**
     * result must be non-null; both unavailable cases report ERROR_LE_DISABLE.
     */
    private static void notifyConnectUnavailable(LeResult result) {
        result.callback(LeResult.ERROR_LE_DISABLE, null);
    }

    private static void notifyConnectDeviceUnavailable(LeResult result) {
        result.callback(LeResult.ERROR_LE_DISABLE, null);
    }

    private static void notifyCloseResult(LeResult result, int code) {
        result.callback(code, null);
    }

    public static void handleRequestUpgradeResponse(RadarBLEManager radarBleLinked, Runnable releaseTask, LeResponse callback, byte[] bytes) {
        radarBleLinked.onRequestUpgradeResponse(releaseTask,callback,bytes);
    }

    public static void handleSendFileAck(RadarBLEManager radarBleLinked, Runnable releaseTask, byte[] bytes) {
        radarBleLinked.onSendFileAck(releaseTask,bytes);
    }

    /**
     * Same as onResendAck, but queues ResendOtaTask in mode 0.
     */
    private void onSendFileAck(Runnable releaseTask, byte[] bytes) {
        handler.removeCallbacks(releaseTask);
        executor.execute(new ResendOtaTask(this,0));
    }

    /**
     * Clears otaLeNotify so later notifications no longer reach this request's handler, then
     * continues on the executor with UpgradeStep mode 5.
     */
    private void onRequestUpgradeResponse(Runnable releaseTask, LeResponse callback, byte[] bytes) {
        handler.removeCallbacks(releaseTask);
        otaLeNotify = null;
        if (callback == null) {
            return;
        }

        executor.execute(new UpgradeStep(this,
                bytes,
                callback,
                5));
    }

    /**
     * Unlike onRequestUpgradeResponse, it leaves otaLeNotify installed; parsing goes to
     * OtaReplyParser together with the executor.
     */
    private void onFirmwareVersionResponse(Runnable releaseTask, LeResponse callback, byte[] bytes) {
        handler.removeCallbacks(releaseTask);

        if (callback == null) {
            return;
        }

        OtaReplyParser.post(bytes, callback, 1, executor);
    }

    private void onCheckFirmwareResponse(Runnable releaseTask, LeResponse callback, byte[] bytes) {
        handler.removeCallbacks(releaseTask);

        if (callback == null) {
            return;
        }

        OtaReplyParser.post(bytes, callback, 0, executor);
    }

    /******* 工具方法 *******/

    public String getMac() {
        // Null once the connection is closed or was never opened.
        if (mGatt == null) {
            return null;
        }
        return mGatt.getDevice().getAddress();
    }

    public String getName() {
        // The name comes from the advertisement, not the GATT, so it is available as soon as
        // connect stores the scan result and is null after teardown.
        if (sr == null || sr.getScanRecord() == null) {
            return null;
        }
        return sr.getScanRecord().getDeviceName();
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public boolean isDisconnected() {
        return mGatt == null;
    }

    public ScanResult getScanRecord() {
        return sr;
    }

    public void addLeDisconnectedListener(LeDisconnectedListener listener) {
        // Ignored while stopped, so listeners added before connect or after stop are dropped; the
        // HashSet ignores duplicates.
        if (stopped) {
            return;
        }
        if (listeners == null) {
            listeners = new HashSet<>(5);
        }
        listeners.add(listener);
    }

    public void removeLeDisconnectedListener(LeDisconnectedListener listener) {
        // No-op when no listener was ever added or after stop has dropped the set.
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void setOnReportListener(LeResponse report) {
        // Taken under lock so the assignment does not interleave with stop, which nulls leReport.
        synchronized (lock) {
            this.leReport = report;
        }
    }

    /**
     * 停止、关闭
     */
    public void stop() {
        // Repeated calls find the fields already null and only reset them again.
        synchronized (lock) {
            stopLocked();
        }
    }



}
