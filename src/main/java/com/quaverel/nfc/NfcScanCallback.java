/*
 * Handles discovery events from DeviceRegistry for an NfcFragment, reading and changing the
 * fragment's fields directly. onDevicesFound first turns at most one MAC that is waiting in the
 * fragment's pending list into a new Device. It adds that device to the list, the map and
 * devicesHelper. It then marks each known found device as bound, sends it a get_status request
 * over a UdpClient created on first use, and posts UI tasks to the fragment's main handler.
 * onDevicesLost marks each known lost device as unbound and posts one refresh.
 */
package com.quaverel.nfc;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.activity.FollowUpTask;

import com.quaverel.assistant.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.nfc.callbacks.Device;
import app.nfc.callbacks.DeviceInfoCallback;
import app.nfc.callbacks.FlushRunnable;
import app.nfc.callbacks.TaskRunnable;

import util.MessageUtils;

import app.nfc.registry.DeviceRegistry;
import app.nfc.registry.UdpClient;

import org.json.JSONObject;

public final class NfcScanCallback implements DeviceRegistry.DeviceListener {
    public final NfcFragment fragment;

    public NfcScanCallback(NfcFragment f) {
        fragment = f;
    }


    @Override
    public void onResult(int code) {
        // A nonzero code is only logged; a code of 0 does nothing.
        if (code != 0) Log.e("NfcFragment", "callback: null");
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onDevicesFound(Set<String> list) {
        // Becomes true once any found MAC maps to a known device, so a single refresh is posted
        // for the whole batch.
        boolean flush = false;
        Device tDevice = null;
        // Pending MACs are matched under fragment.lock. The break adds at most one new device per
        // call; other pending matches wait for a later callback.
        // Checked under the lock: a setup reply adding the same light (ActionCallback) is then seen whole.
        synchronized (fragment.lock) {
            if (fragment.pendingList.size() > 0) {
                for (String mac : list) {
                    if (fragment.pendingList.contains(mac)) {
                        // Once a pending light appears, removeWifiConfigs is called and the
                        // fragment's reading flag is cleared, both before the loop ends.
                        fragment.removeWifiConfigs();
                        fragment.pendingList.remove(mac);
                        tDevice = new Device();
                        tDevice.mac = mac;
                        tDevice.name = fragment.getString(R.string.light);
                        tDevice.bound = true;
                        fragment.deviceList.add(tDevice);
                        fragment.devices.put(mac, tDevice);
                        fragment.devicesHelper.insertDevice(tDevice);
                        fragment.reading = false;
                        break;
                    }
                }
            }
        }
        // The FollowUpTask is posted only when a device was added during this call and the
        // fragment has an emptyView.
        if (tDevice != null) {
            if(fragment.emptyView != null) {
                fragment.mainHandler.post(new FollowUpTask(6, this));
            }
        }
        // With no devices there is nothing to mark. A device added just above makes the list
        // non-empty, so that device is also queried below.
        if (fragment.deviceList.size() <= 0) return;
        for (String mac : list) {
            Device item = fragment.devices.get(mac);
            if (item == null) continue;
            item.bound = true;
            flush = true;
            int position = fragment.deviceList.indexOf(item);
            // The UdpClient is created on first need and kept on the fragment. If construction
            // throws, the error is logged, this device gets no request, and the next found device
            // tries again.
            if (fragment.udpClient == null) {
                try {
                    fragment.udpClient = new UdpClient();
                } catch (IOException e) {
                    Log.e("NfcFragment", "sendData: ", e);
                }
            }
            if (fragment.udpClient != null) {
                // Ask the device for its current status
                int id = MessageUtils.nextId();
                UdpClient client = fragment.udpClient;
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("id", id);
                map.put("method", "get_status");
                map.put("type", "report");
                Log.e("DataUtils", "getDeviceInfoData: " + map);
                // Every backslash is removed from the JSON text. The text is then UTF-8 encoded
                // and passed through MessageUtils.encode with MessageUtils.key before sending.
                client.send(MessageUtils.encode(new JSONObject(map).toString().replace("\\", "").getBytes(StandardCharsets.UTF_8),
                        MessageUtils.key), id, item.mac, new DeviceInfoCallback(fragment, item, position));
            }
        }
        // The found path posts FlushRunnable with 1, while onDevicesLost posts it with 0.
        if (flush) fragment.mainHandler.post(new FlushRunnable(this, 1));
        if (tDevice != null) {
            int position = fragment.deviceList.indexOf(tDevice);
            // Posted after the refresh, with the new device's index in deviceList as it stands
            // now.
            fragment.mainHandler.post(new TaskRunnable(this, tDevice, position));
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onDevicesLost(HashSet<String> lost) {
        // An empty device list means no lost MAC can match, so the loop is skipped.
        if (fragment.deviceList.size() <= 0) return;
        boolean flush = false;
        for (String mac : lost) {
            Device item = fragment.devices.get(mac);
            if (item == null) continue;
            item.bound = false;
            flush = true;
        }
        if (flush) {
            fragment.mainHandler.post(new FlushRunnable(this, 0));
        }
    }

}
