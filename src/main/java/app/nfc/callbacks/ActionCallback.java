/*
 * Handles the results of several asynchronous operations, choosing by `kind` which concrete types
 * `target` and `payload` hold and which branch runs. `startConfig` turns Wi-Fi provisioning
 * results into `NfcFragment` state: it registers a newly reported device or shows a failure
 * screen, and it clears `fragment.reading` on every path that ends provisioning. `onResult`
 * handles four cases: BLE progress for kind 1, a client task for kind 3, a six-step command
 * exchange for kind 4, and ranging parameters for the activity in any other kind. `onBytes`
 * cancels a pending timeout and queues follow-up work.
 */
package app.nfc.callbacks;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.FollowUpTask;

import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcFragment;
import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.click.RadarTaskRunnable;
import app.nfc.registry.DeviceRegistry;
import app.radar.BleCommandSender;
import app.radar.ConnectionCallback;
import app.radar.RadarParams;
import app.radar.ResponseRunnable;
import app.radar.ble.BleConnection;
import app.radar.model.DispatchTask;
import app.radar.settings.RadarBleClient;
import app.radar.ui.FrameValidator;
import app.radar.ui.ResponseValidator;

public final class ActionCallback implements BleConnection.ResultCallback, BleConnection.BytesCallback {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The caller must pass a `target` and `payload` whose types match the casts that `kind`
     * selects, or the callback fails with a ClassCastException.
     */
    public ActionCallback(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Here `target` must be the `NfcFragment` and `payload` the device MAC string. `TaskRunnable`
     * mode 1 calls this with the code and response it received.
     */
    public void startConfig(int code, String response) {
        NfcFragment fragment = (NfcFragment) target;
        String mac = (String) payload;
        Log.e("NfcFragment", "startConfig: " + code + ", " + response);
        Handler handler;
        Runnable runnable;
        if (code == 0 && !TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                // An acknowledgement of type 2 returns without touching the UI or `reading`, so
                // provisioning keeps waiting for the type 3 report.
                if (object.optInt("cmdType") == 2 && object.optInt("code") == 0) {
                    return;
                }
                // cmdType 3 with code 0: the configured device has reported back
                if (object.optInt("cmdType") == 3 && object.optInt("code") == 0) {
                    // Checking and removing the MAC under `fragment.lock` ensures a MAC is added
                    // only once. A duplicate report for a MAC that is no longer pending only
                    // reaches the log line below.
                    synchronized (fragment.lock) {
                        if (fragment.pendingList.contains(mac)) {
                            fragment.removeWifiConfigs();
                            fragment.pendingList.remove(mac);
                            Device device = new Device();
                            device.mac = mac;
                            device.name = fragment.getString(R.string.light);
                            device.bound = true;
                            fragment.deviceList.add(device);
                            fragment.devices.put(mac, device);
                            fragment.devicesHelper.insertDevice(device);
                            DeviceRegistry registry = DeviceRegistry.getInstance();
                            String host = object.optString("");
                            int port = object.optInt("port");
                            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(host)) {
                                // Registry keys are upper-cased, so "ab:cd" and "AB:CD" share one
                                // entry.
                                String key = mac.toUpperCase();
                                registry.deviceIps.put(key, host);
                                // `optInt` returns 0 when "port" is absent, so a missing, zero or
                                // negative port falls back to 602.
                                registry.devicePorts.put(key, port <= 0 ? 602 : port);
                            }
                            if (fragment.emptyView != null) {
                                fragment.mainHandler.post(new UiTask(fragment, 1));
                            }
                            // The device was just appended, so the last index is its row. For
                            // example, with three devices listed the new one is at position 2.
                            int position = fragment.deviceList.size() - 1;
                            fragment.mainHandler.post(new BatchTask(position, 0, fragment, device));
                            fragment.reading = false;
                            fragment.mainHandler.post(new UiTask(fragment, 2));
                        }
                    }
                    Log.e("NfcFragment", "startConfig: cmdType = 3");
                    return;
                }
                // Any other parsed response, such as type 3 with a non-zero code, is a failure. It
                // clears the configs and posts the fail state from `UiRunnable` mode 1.
                fragment.removeWifiConfigs();
                fragment.mainHandler.post(new UiRunnable(fragment, 1));
                fragment.reading = false;
                return;
            } catch (JSONException e) {
                fragment.removeWifiConfigs();
                Log.e("NfcFragment", "startConfig: ", e);
                handler = fragment.mainHandler;
                runnable = new UiTask(fragment, 3);
            }
        } else {
            if (code == 1) {
                // Code 1 starts the provisioning timeout, which fires after 120000 ms (two
                // minutes) unless it is removed first.
                fragment.mainHandler.postDelayed(fragment.provisionTimeout, 120000L);
                return;
            }
            // All remaining codes below 10000 are ignored, including 0 with an empty response and
            // negative codes. Only codes of 10000 or more are treated as errors.
            if (code == 2 || code < 10000) {
                return;
            }
            fragment.removeWifiConfigs();
            // Code 10102 gets the screen that `UiRunnable` builds in its default branch. Every
            // other error code gets `UiTask` mode 4.
            if (10102 == code) {
                handler = fragment.mainHandler;
                runnable = new UiRunnable(fragment, 2);
            } else {
                handler = fragment.mainHandler;
                runnable = new UiTask(fragment, 4);
            }
        }
        // This is the shared tail for the JSON error and for error codes: it posts the chosen UI
        // update, then ends the read.
        handler.post(runnable);
        fragment.reading = false;
    }

    @Override
    public void onResult(int code, Object data) {
        switch (kind) {
            case 1:
                // Kind 1 reports stage 4 and continues the work as `DispatchTask` 8 on the worker
                // pool. A failure reports -1 instead, and each report is skipped when no progress
                // callback was given.
                BleConnection bleConnection = (BleConnection) target;
                BleConnection.ProgressCallback progressCallback = (BleConnection.ProgressCallback) payload;
                if (code == 0) {
                    if (progressCallback != null) {
                        progressCallback.onProgress(4, 0, 0);
                    }
                    bleConnection.workerPool.execute(new DispatchTask(8, bleConnection, progressCallback));
                } else {
                    if (progressCallback != null) {
                        progressCallback.onProgress(-1, 0, 0);
                    }
                }
                break;
            case 3:
                RadarBleClient radarBleClient = (RadarBleClient) target;
                BleConnection.ResultCallback resultCallback = (BleConnection.ResultCallback) payload;
                if (code == 0) {
                    // On success the next step runs as `RadarTaskRunnable` 4 on the write target's
                    // executor, and its result goes to `resultCallback`. A failure reports 10000
                    // directly.
                    radarBleClient.writeTarget.executor.execute(new RadarTaskRunnable(4, radarBleClient, resultCallback));
                } else {
                    radarBleClient.getClass();
                    if (resultCallback != null) {
                        resultCallback.onResult(10000, null);
                    }
                }
                break;
            case 4:
                BleCommandSender bleCommandSender = (BleCommandSender) target;
                BleConnection.ResultCallback resultCallback2 = (BleConnection.ResultCallback) payload;
                if (code == 0) {
                    // The six writes run in order and each must pass its validator. The first
                    // rejection calls `factoryReset` and falls through to report 10000.
                    // `factoryReset` runs on every path where `code` is 0. Only when all six pass
                    // is 0 reported; otherwise the result is 10000, and with no callback nothing
                    // is reported.
                    if (!bleCommandSender.writeAndWait(Rd03eRangingCmdUtils.buildSendCmd(new byte[0]), new FrameValidator(10))) {
                        bleCommandSender.factoryReset();
                    } else if (!bleCommandSender.writeAndWait(Rd03eRangingCmdUtils.buildSendCmd(new byte[0]), new ResponseValidator(9))) {
                        bleCommandSender.factoryReset();
                    } else if (!bleCommandSender.writeAndWait(Rd03eRangingCmdUtils.buildSendCmd(new byte[0]), new FrameValidator(11))) {
                        bleCommandSender.factoryReset();
                    } else if (!bleCommandSender.writeAndWait(Rd03eRangingCmdUtils.buildSendCmd(new byte[0]), new ResponseValidator(10))) {
                        bleCommandSender.factoryReset();
                    } else if (!bleCommandSender.writeAndWait(Rd03eRangingCmdUtils.buildSendCmd(new byte[0]), new FrameValidator(12))) {
                        bleCommandSender.factoryReset();
                    } else {
                        boolean writeAndWait = bleCommandSender.writeAndWait(Rd03eRangingCmdUtils.buildSendCmd(new byte[0]), new ResponseValidator(11));
                        bleCommandSender.factoryReset();
                        if (writeAndWait) {
                            if (resultCallback2 != null) {
                                resultCallback2.onResult(0, null);
                            }
                            return;
                        }
                    }
                }
                if (resultCallback2 != null) {
                    resultCallback2.onResult(10000, null);
                }
                break;
            default:
                Rd03eRangingDataActivity rd03eRangingDataActivity = (Rd03eRangingDataActivity) target;
                BleCommandSender bleCommandSender2 = (BleCommandSender) payload;
                // When the activity is destroyed or finishing, nothing happens and `queryPending`
                // keeps its value.
                if (!rd03eRangingDataActivity.isDestroyedOrFinishing()) {
                    if (code == 0 && (data instanceof RadarParams)) {
                        rd03eRangingDataActivity.mainHandler.post(new ResponseRunnable(0, rd03eRangingDataActivity, data));
                    } else if (rd03eRangingDataActivity.queryPending) {
                        bleCommandSender2.queryWithCallback(new ConnectionCallback(rd03eRangingDataActivity, 2));
                    }
                    rd03eRangingDataActivity.queryPending = false;
                    break;
                }
                break;
        }
    }

    @Override
    public void onBytes(byte[] data) {
        BleConnection bleConnection = (BleConnection) target;
        Runnable timeout = (Runnable) payload;
        // Removing the timeout runnable here stops it from firing after data has already arrived.
        // The follow-up then runs as `FollowUpTask` 9 off the main thread.
        bleConnection.mainHandler.removeCallbacks(timeout);
        bleConnection.workerPool.execute(new FollowUpTask(9, bleConnection));
    }
}
