/*
 * One class serves as several BLE callback interfaces, with mode choosing each method's behavior.
 * The int result callbacks either chain the next connection step or turn the outcome into progress
 * codes around a disconnect. A chained step writes a command to the write characteristic, posts a
 * timeout 3 s later and replaces the data listener. onBytes either hands bytes to a waiting thread
 * through a one-element array and a CountDownLatch, or cancels a pending runnable and schedules
 * work on the connection's worker pool. The String overload drives the fragment's loading state,
 * and onProgress forwards firmware-upgrade progress to an activity's handler.
 */
package app.radar.ui;

import android.content.Intent;
import android.util.Log;

import androidx.activity.PostedTask;

import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import com.quaverel.radar.RadarFragment;
import com.quaverel.radar.upgrade.FirmwareDownloader;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import app.radar.ble.BleConnection;
import app.radar.ble.StatusCallback;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.ble.TimeoutTask;
import app.radar.settings.NotifyResponseCallback;
import app.radar.settings.RadarBleClient;
import radar.CommandSender;
import radar.ResponseHandler;
import app.radar.upgrade.FirmwareUpgradeRunnable;

/**
 * mode sets the types of owner and extra per callback. For onResult: 2 is BleConnection +
 * ProgressCallback, 3 is RadarBleClient + ResultCallback, and others are CommandSender +
 * ResultCallback. For onDataReceived: 1 is BleConnection + Runnable, and others are byte[][] +
 * CountDownLatch. onResult expects RadarFragment + Class. For onProgress: 6 expects the
 * batch activity + byte[], and others the single activity + InputStream. A mismatch throws
 * ClassCastException.
 */
public final class RadarConnectionCallback implements StatusCallback, BleConnection.BytesCallback, BleConnection.ResultCallback, FirmwareDownloader.DownloadListener, BleConnection.ProgressCallback {

    public final int mode;
    public final Object owner;
    public final Object extra;

    public RadarConnectionCallback(int i, Object owner, Object extra) {
        this.mode = i;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onResult(int i, Object result) {
        switch (this.mode) {
            case 2: {
                BleConnection bleConnection = (BleConnection) this.owner;
                BleConnection.ProgressCallback progressCallback = (BleConnection.ProgressCallback) this.extra;
                // A non-zero i means failure: progress -5 then -1 with zero counts, and no
                // disconnect.
                if (i != 0) {
                    if (progressCallback != null) {
                        progressCallback.onProgress(-5, 0, 0);
                        progressCallback.onProgress(-1, 0, 0);
                        return;
                    }
                    return;
                }
                if (progressCallback != null) {
                    progressCallback.onProgress(5, 0, 0);
                }
                // The link is closed between progress 5 and 6, so a listener that receives 6 runs
                // after disconnect() has returned.
                bleConnection.disconnect();
                if (progressCallback != null) {
                    progressCallback.onProgress(6, 0, 0);
                    return;
                }
                return;
            }
            case 3: {
                RadarBleClient radarBleClient = (RadarBleClient) this.owner;
                BleConnection.ResultCallback resultCallback = (BleConnection.ResultCallback) this.extra;
                // Only a zero result continues. The command is written, a TimeoutTask is posted 3
                // s later on the write target's handler, and the GATT manager's data listener
                // becomes a NotifyResponseCallback holding that task and resultCallback. Without a
                // GATT nothing happens and resultCallback is not called.
                if (i == 0) {
                    if (radarBleClient.writeTarget.gatt != null) {
                        TimeoutTask timeoutTask = new TimeoutTask(5, resultCallback);
                        byte[] command = Rd03CmdUtils.buildSendCmd(new byte[]{-80, 0});
                        radarBleClient.writeTarget.characteristic.setValue(command);
                        BleConnection.BleWriteTarget writeTarget = radarBleClient.writeTarget;
                        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
                        radarBleClient.writeTarget.handler.postDelayed(timeoutTask, 3000L);
                        radarBleClient.gattManager.dataListener = new NotifyResponseCallback(radarBleClient, timeoutTask, resultCallback, 3);
                        return;
                    }
                    return;
                }
                // A non-zero result is passed on as 10000 with a null payload; a null
                // resultCallback drops it.
                if (resultCallback != null) {
                    resultCallback.onResult(10000, null);
                    return;
                }
                return;
            }
            default: {
                CommandSender commandSender = (CommandSender) this.owner;
                BleConnection.ResultCallback resultCallback = (BleConnection.ResultCallback) this.extra;
                if (i == 0) {
                    // Same shape as mode 3, but with Rd03CmdUtils.buildSendCmd, an ErrorCallbackRunnable and a
                    // ResponseHandler. A non-zero result again becomes 10000.
                    if (commandSender.writeTarget.gatt != null) {
                        ErrorCallbackRunnable errorCallbackRunnable = new ErrorCallbackRunnable(8, resultCallback);
                        // The payload here is {-128, 0}, where mode 3 sends {-80, 0}. The listener
                        // is set on commandSender.client, not on a GATT manager.
                        byte[] command = Rd03CmdUtils.buildSendCmd(new byte[]{-128, 0});
                        commandSender.writeTarget.characteristic.setValue(command);
                        BleConnection.BleWriteTarget writeTarget = commandSender.writeTarget;
                        writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
                        commandSender.writeTarget.handler.postDelayed(errorCallbackRunnable, 3000L);
                        commandSender.client.dataListener = new ResponseHandler(commandSender, errorCallbackRunnable, resultCallback, 0);
                        return;
                    }
                    return;
                }
                if (resultCallback != null) {
                    resultCallback.onResult(10000, null);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onBytes(byte[] data) {
        switch (this.mode) {
            case 1: {
                BleConnection bleConnection = (BleConnection) this.owner;
                Runnable runnable = (Runnable) this.extra;
                // removeCallbacks stops the pending runnable from firing now that bytes have
                // arrived. The follow-up then runs on the worker pool instead of the calling
                // thread.
                bleConnection.mainHandler.removeCallbacks(runnable);
                bleConnection.workerPool.execute(new PostedTask(8, bleConnection));
                return;
            }
            default: {
                byte[][] received = (byte[][]) this.owner;
                CountDownLatch countDownLatch = (CountDownLatch) this.extra;
                // The store happens before countDown. CountDownLatch makes actions before
                // countDown visible to a thread returning from await, so the waiter reads these
                // bytes in received[0] and not a stale value.
                received[0] = data;
                countDownLatch.countDown();
                return;
            }
        }
    }

    @Override
    public final void onResult(int i, String message) {
        // This overload casts owner and extra to a RadarFragment and a Class whatever the mode.
        RadarFragment radarFragment = (RadarFragment) this.owner;
        Class cls = (Class) this.extra;
        Log.e("RadarFragment", "connectResult: " + i);
        // Result 2 hides the loading indicator and opens cls from the fragment's activity. Results
        // of 10000 and above, or negative ones, only hide the indicator. Values 0, 1 and 3 to 9999
        // leave it showing.
        if (2 == i) {
            radarFragment.showLoading(false);
            radarFragment.startActivity(new Intent(radarFragment.activity, cls));
            return;
        }
        if (i >= 10000 || i <= -1) {
            radarFragment.showLoading(false);
        }
    }

    @Override
    public final void onProgress(int state, int total, int current) {
        switch (this.mode) {
            case 6: {
                RadarOtaBatchUpgradeProgressActivity activity = (RadarOtaBatchUpgradeProgressActivity) this.owner;
                byte[] firmware = (byte[]) this.extra;
                // The work is posted to the activity's handler.
                activity.handler.post(new FirmwareUpgradeRunnable(activity, state, current, total, firmware, 0));
                return;
            }
            default: {
                RadarOtaUpgradeProgressActivity activity = (RadarOtaUpgradeProgressActivity) this.owner;
                InputStream inputStream = (InputStream) this.extra;
                // The single-device path passes the InputStream and 1 instead.
                activity.handler.post(new FirmwareUpgradeRunnable(activity, state, current, total, inputStream, 1));
                return;
            }
        }
    }
}
