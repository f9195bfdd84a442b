/*
 * Carries a type code, a target and a payload. On run it casts both to the classes that type
 * expects and performs one step. The steps are: delivering a font result, showing an error,
 * filling a text field, registering devices queued by a scan, resolving a UDP reply, sending a BLE
 * command, or drawing a radar reading onto its screen and chart. Callers must pair each type with
 * a matching target and payload, since a mismatch throws ClassCastException. The chart cases keep
 * rolling windows of readings in lists owned by their activities and edit them on every call.
 */
package app.radar.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;
import com.quaverel.nfc.NfcFragment;
import com.quaverel.nfc.NfcScanCallback;
import com.quaverel.radar.rd01.Rd01DataActivity;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;
import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.ble.ResponseHandler;
import app.radar.ble.StatusCallback;

import app.radar.ui.RadarConnectionCallback;

import gesture.GestureData;

import util.MessageUtils;
import util.NfcNotifier;

import app.nfc.registry.DeviceRegistry;
import app.nfc.registry.UdpClient;

import app.radar.ble2.RadarFrame;

import app.radar.RadarParams;
import app.radar.RangingPacket;

/**
 * Runs one of several actions, chosen by {@link #type}, on {@link #target}
 * with {@link #payload}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Values 0 to 15 each have their own case; any other value, negative or larger, falls to the
     * default branch.
     */
    public final int type;
    /**
     * Cases 10, 13 and 14 do nothing for a null payload, and case 5 only skips the listener call;
     * the other cases use the payload without a null check.
     */
    public final Object target, payload;

    public DispatchTask(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // Deliver the loaded typeface.
                ((android.provider.FontsContract.FontRequestCallback) target).onTypefaceRetrieved((Typeface) payload);
                break;
            }
            // getLocalizedMessage can be null for an exception built without a message, and
            // showError then receives null.
            case 1:
                ((VersionActivity) target).showError(((Exception) payload).getLocalizedMessage());
                break;
            case 2:
                ((VersionActivity) target).showError(((IOException) payload).getLocalizedMessage());
                break;
            case 3: {
                Context ctx = (Context) target;
                EditText editText = (EditText) payload;
                // Only Context is needed from the target here, so any Context subclass serves for
                // this type.
                editText.setText(NfcNotifier.getCurrentSsid(ctx));
                break;
            }
            case 4: {
                NfcFragment nf = (NfcFragment) target;
                JSONObject object = (JSONObject) payload;

                // optString gives an empty string when the reply has no status key, so the toast
                // is then blank.
                String statusText = object.optString("status");

                Toast.makeText(nf.hostContext, statusText, Toast.LENGTH_LONG).show();
                break;
            }
            case 5: {
                final DeviceRegistry devMgr = (DeviceRegistry) target;
                final DeviceRegistry.DeviceListener cb = (DeviceRegistry.DeviceListener) payload;
                // Holding the lock on pendingDevices for the whole pass covers reading and
                // clearing. Because the reachability probes run inside it, the lock can be held up
                // to 3000 ms per entry.
                synchronized (devMgr.pendingDevices) {
                    for (String info : devMgr.pendingDevices) {
                        // For a_rd03_h_602 the parts are a, rd03, h and 602, giving key RD03, host
                        // h and port 602. Entries with fewer than four parts are dropped, and
                        // parts after the fourth are ignored.
                        String[] parts = info.split("_");
                        // Entries look like <prefix>_<key>_<ip>_<port>
                        if (parts.length >= 4) {
                            // Upper-casing makes rd03 and RD03 the same key, so a later entry with
                            // that key overwrites the address and port of an earlier one.
                            final String deviceType = parts[1].toUpperCase();
                            if (TextUtils.isEmpty(deviceType)) {
                                continue;
                            }
                            boolean reachable = false;
                            try {
                                // Resolving and probing the host can block until the 3000 ms
                                // timeout. An IOException leaves reachable false, so the entry is
                                // skipped.
                                reachable = InetAddress.getByName(parts[2]).isReachable(3000);
                            } catch (IOException ignored) {}
                            if (!reachable) {
                                continue;
                            }
                            // A port that is not all digits (e.g. a renamed "602 (2)") skips
                            // the entry like an empty field.
                            if (TextUtils.isEmpty(parts[2]) || TextUtils.isEmpty(parts[3]) || !TextUtils.isDigitsOnly(parts[3])) {
                                continue;
                            }
                            // isDigitsOnly does not bound the length, so a digits-only port too
                            // large for an int makes Integer.valueOf throw NumberFormatException.
                            devMgr.deviceIps.put(deviceType, parts[2]);
                            devMgr.devicePorts.put(deviceType, Integer.valueOf(parts[3]));
                        }
                    }
                    // Every pending entry, used or skipped, is discarded here, so a skipped device
                    // has to be queued again before it can be retried.
                    devMgr.pendingDevices.clear();
                    if (cb != null) {
                        // The set handed to the listener holds the device-type keys of deviceIps,
                        // not the addresses.
                        Set<String> ipSet = devMgr.deviceIps.keySet();
                        ((NfcScanCallback) cb).onDevicesFound(ipSet);
                    }
                }
                break;
            }
            case 6: {
                final UdpClient Udpclient = (UdpClient) target;
                // Locking on the client keeps this reply handling apart from any other code that
                // synchronises on the same UdpClient.
                synchronized(Udpclient) {
                    final DatagramPacket packet = (DatagramPacket)payload;
                    // Only getLength bytes are copied because the packet's buffer can be longer
                    // than the datagram received into it.
                    int length = packet.getLength();
                    byte[] bytes = new byte[length];
                    System.arraycopy(packet.getData(), 0, bytes, 0, length);
                    // The JSON text is built from the output of MessageUtils.decode, not from the
                    // raw datagram bytes.
                    bytes = MessageUtils.decode(bytes);
                    String receivedData = null;
                    JSONObject receivedDataJson = null;
                    try {
                        receivedData = new String(bytes, StandardCharsets.UTF_8);
                        receivedDataJson = new JSONObject(receivedData);
                        Log.e("UdpManager", "receivedDataJson: " + receivedDataJson);
                    } catch (JSONException e) {
                        Log.e("UdpManager", "receivedData: ", e);
                    }
                    if (receivedDataJson != null) {
                        // A reply with no numeric id is looked up under Integer.MIN_VALUE, which
                        // matches only if a request was stored under that id.
                        int receivedId = receivedDataJson.optInt("id", Integer.MIN_VALUE);
                        ScheduledFuture<?> scheduledFuture = (ScheduledFuture)Udpclient.timeouts.get(receivedId);
                        // cancel(false) does not interrupt a timeout task that has already
                        // started.
                        if (scheduledFuture != null)
                            scheduledFuture.cancel(false);
                        Udpclient.timeouts.remove(receivedId);
                        UdpClient.ResponseCallback callback = (UdpClient.ResponseCallback)Udpclient.callbacks.remove(receivedId);
                        // Code 0 with the parsed JSON reports a matched reply. Because this path
                        // and the timeout path each remove the callback before calling it, once
                        // one has run the other finds nothing for that id.
                        if (callback != null)
                            callback.onResponse(0, receivedDataJson);
                    }
                }
                break;
            }
            case 7: {
                final BleConnection connection = (BleConnection) target;
                final StatusCallback cb = (StatusCallback) payload;
                // disconnect is called before the callback is told the result, and on this path
                // the callback always receives 10011 with null data.
                connection.disconnect();
                cb.onResult(10011, null);
                break;
            }
            case 8: {
                // Write the command and arm a 3 s timeout for its response.
                final BleConnection connection = (BleConnection) target;
                final BleConnection.ProgressCallback cb = (BleConnection.ProgressCallback) payload;
                // errBridge wraps the progress callback so that both the timeout runnable and the
                // response handler report through one object.
                RadarConnectionCallback errBridge =
                        new RadarConnectionCallback(2, connection, cb);
                // With no GATT connection nothing is written, no timeout is posted and cb is never
                // called from this case.
                if (connection.gatt != null) {
                    Runnable timeoutCb = new ErrorCallbackRunnable(1, errBridge);
                    connection.commandCharacteristic.setValue(new byte[]{(byte) 0, (byte) 37, (byte) 0, (byte) 1, (byte) 1});
                    // writeCharacteristic sends whatever value the characteristic holds, so
                    // setValue has to come first.
                    connection.gatt.writeCharacteristic(connection.commandCharacteristic);
                    connection.mainHandler.postDelayed(timeoutCb, 3000L);
                    // The handler gets the same timeout runnable that was just posted, along with
                    // errBridge. Since pendingResponseListener is a single field, a newer command
                    // replaces the handler of an earlier one.
                    connection.pendingResponseListener = new ResponseHandler(connection, timeoutCb, errBridge, 1);
                }
                break;
            }
            case 9: {
                final BleConnection.Scanner.ScanListener self = (BleConnection.Scanner.ScanListener) target;
                List result = (List) payload;
                // Status 0 is passed together with the result list to finish the scan.
                self.finishScan(0, result);
                break;
            }
            case 10: {
                Rd01DataActivity activity = (Rd01DataActivity) target;
                RadarFrame packet = (RadarFrame) payload;
                // A null frame, or a screen whose radarParams are still null, changes nothing on screen.
                if (packet != null) {
                    if (activity.radarParams != null) {

                        // The text shows the raw value followed by the unit, while the chart
                        // stores value / 100; a value of 250 reads as 250 with the unit and plots
                        // at 2.5.
                        activity.distanceText.setText(packet.value + activity.distanceUnit);
                        switch (packet.status) {
                            // Status 3 draws exactly like status 1, and any status other than 1, 2
                            // or 3 shows no target.
                            case 1:
                                activity.targetImage.setImageResource(R.drawable.radar_moving_target_ic);
                                activity.movingCheck.setChecked(true);
                                activity.inchingCheck.setChecked(false);
                                break;
                            case 2:
                                activity.targetImage.setImageResource(R.drawable.radar_inching_target_ic);
                                activity.movingCheck.setChecked(false);
                                activity.inchingCheck.setChecked(true);
                                break;
                            case 3:
                                activity.targetImage.setImageResource(R.drawable.radar_moving_target_ic);
                                activity.movingCheck.setChecked(true);
                                activity.inchingCheck.setChecked(false);
                                break;
                            default:
                                activity.targetImage.setImageResource(R.drawable.radar_no_target_ic);
                                activity.movingCheck.setChecked(false);
                                activity.inchingCheck.setChecked(false);
                                break;
                        }
                        // The window holds at most 120 points. At 120 the oldest is dropped before
                        // the new one is added, so the size stays at 120.
                        if (activity.distances.size() > 119) {
                            // 移除最旧的数据点
                            activity.distances.remove(0);
                        }
                        // 添加新数据点
                        activity.distances.add(Float.valueOf(packet.value / 100.0F));
                        activity.countText.setText(String.valueOf(activity.distances.size()));
                        // Entries are rebuilt each frame with x equal to the list index, so after
                        // a drop every point shifts one place left.
                        List<Entry> entries = new ArrayList<>();
                        for (int i = 0; i < activity.distances.size(); i++) {
                            entries.add(new Entry(i, (activity.distances.get(i)).floatValue()));
                        }
                        // An existing first data set is reused so its styling is kept; only a
                        // chart with no data gets a newly styled set.
                        if (activity.chart.getData() != null && activity.chart.getData().getDataSetCount() > 0) {
                            ((LineDataSet)activity.chart.getData().getDataSetByIndex(0)).setValues(entries);
                            activity.chart.getData().notifyDataChanged();
                            activity.chart.notifyDataSetChanged();
                        } else {
                            // 若无数据集，创建新的数据集并设置样式
                            LineDataSet dataSet = new LineDataSet(entries, activity.getString(R.string.radar_detection_distance));
                            dataSet.setColor(activity.getColor(R.color.radar_target_energy));
                            dataSet.setLineWidth(3f);
                            dataSet.setDrawCircles(false);
                            dataSet.setDrawValues(false);
                            dataSet.setHighlightEnabled(false);
                            dataSet.setDrawHighlightIndicators(false);
                            dataSet.setDrawFilled(false);
                            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                            List<LineDataSet> dataSets = new ArrayList<>();
                            dataSets.add(dataSet);

                            LineData lineData = new LineData(dataSets);
                            activity.chart.setData(lineData);
                        }
                        activity.chart.invalidate(); // 刷新图表
                        // Inside this block radarParams is already non-null, so the energy panels
                        // update for every frame type except 2, and the sensitivities can be read.
                        if (packet.type != 2 || activity.radarParams == null) {
                            // The energy switch is turned on by the first energy frame and left
                            // alone after that.
                            if (!activity.energyCheck.isChecked()) {
                                activity.energyCheck.setChecked(true);
                            }
                            activity.updateEnergy(activity.motionPanel, packet.payload, activity.radarParams.motionSensitivity, R.string.radar_motion_target, R.string.radar_motion_sensitivity);
                            activity.updateEnergy(activity.staticPanel, packet.extra, activity.radarParams.staticSensitivity, R.string.radar_static_target, R.string.radar_static_sensitivity);
                        }
                    }
                }
                break;
            }
            case 11: {
                Rd01ParamSettingsActivity activity = (Rd01ParamSettingsActivity) target;
                // The CharSequence payload replaces the whole info text.
                activity.infoText.setText((CharSequence) payload);
                break;
            }
            case 12: {
                Rd03ParamSettingsActivity activity =
                        (Rd03ParamSettingsActivity) target;
                activity.binding.infoText.setText((CharSequence) payload);
                break;
            }
            case 13: {
                Rd03eGestureDataActivity activity =
                        (Rd03eGestureDataActivity) target;
                GestureData packet = (GestureData) payload;
                if (packet != null) {
                    int value = packet.value;
                    activity.binding.valueText.setText(String.valueOf(value));
                    // The upper bounds of the three bands between the four range inputs, tested in
                    // order (the inputs are kept ascending). A value equal to a bound falls into the
                    // next band, and one at or above range 4 lights no lamp.
                    if (value < activity.lightOnRange2) {
                        activity.binding.firstLight.setImageResource(R.drawable.radar_moving_target_ic);
                        activity.binding.secondLight.setImageResource(R.drawable.radar_light_off);
                        activity.binding.thirdLight.setImageResource(R.drawable.radar_light_off);
                    } else if (value < activity.lightOnRange3) {
                        activity.binding.firstLight.setImageResource(R.drawable.radar_light_off);
                        activity.binding.secondLight.setImageResource(R.drawable.radar_target_yellow_ic);
                        activity.binding.thirdLight.setImageResource(R.drawable.radar_light_off);
                    } else if (value < activity.lightOnRange4) {
                        activity.binding.firstLight.setImageResource(R.drawable.radar_light_off);
                        activity.binding.secondLight.setImageResource(R.drawable.radar_light_off);
                        activity.binding.thirdLight.setImageResource(R.drawable.radar_no_target_ic);
                    } else {
                        activity.binding.firstLight.setImageResource(R.drawable.radar_light_off);
                        activity.binding.secondLight.setImageResource(R.drawable.radar_light_off);
                        activity.binding.thirdLight.setImageResource(R.drawable.radar_light_off);
                    }
                    // With 300 points, slot i ends at x = (i − 299) / 20, so the oldest sits at
                    // −14.95 and the newest at 0, one point every 0.05.
                    if (activity.entries.size() > 299) {
                        // Shift values one place to the left and append the newest at x = 0.
                        int count = activity.entries.size() - 1;
                        for (int i = 0; i < count; i++) {
                            activity.entries.get(i).setY((activity.entries.get(i + 1)).getY());
                            activity.entries.get(i).setX((i - count) / 20.0F);
                        }
                        Entry entry = activity.entries.get(299);
                        entry.setX(0.0F);
                        entry.setY(value);
                    } else {
                        // Before the window is full, the new point goes in at x = 0 and every
                        // earlier point is re-spaced; with three points the x values become −0.1,
                        // −0.05 and 0.
                        activity.entries.add(new Entry(0.0F, value));
                        int j = activity.entries.size() - 1;
                        for (int k = 0; k < j; k++)
                            activity.entries.get(k).setX((k - j) / 20.0F);
                    }
                    activity.refreshChart();
                }
                break;
            }
            case 14: {
                Rd03eRangingDataActivity activity =
                        (Rd03eRangingDataActivity) target;
                RangingPacket packet = (RangingPacket) payload;
                if (packet != null) {
                    activity.binding.distanceText.setText(String.valueOf(packet.value));
                    // Unlike the RD01 screen, only flags 1 and 2 show a target; any other flag
                    // shows none.
                    switch (packet.flag) {
                        case 1:
                            activity.binding.targetImage.setImageResource(R.drawable.radar_moving_target_ic);
                            activity.binding.movingCheck.setChecked(true);
                            activity.binding.inchingCheck.setChecked(false);
                            break;
                        case 2:
                            activity.binding.targetImage.setImageResource(R.drawable.radar_inching_target_ic);
                            activity.binding.movingCheck.setChecked(false);
                            activity.binding.inchingCheck.setChecked(true);
                            break;
                        default:
                            activity.binding.targetImage.setImageResource(R.drawable.radar_no_target_ic);
                            activity.binding.movingCheck.setChecked(false);
                            activity.binding.inchingCheck.setChecked(false);
                            break;
                    }

                    // This uses the same 300-point window and x spacing as case 13, fed with the
                    // packet value.
                    if (activity.entries.size() > 299) {
                        // Shift values one place to the left and append the newest at x = 0.
                        int count = activity.entries.size() - 1;
                        for (int i = 0; i < count; i++) {
                            activity.entries.get(i).setY((activity.entries.get(i + 1)).getY());
                            activity.entries.get(i).setX((i - count) / 20.0F);
                        }
                        Entry entry = activity.entries.get(299);
                        entry.setX(0.0F);
                        entry.setY(packet.value);
                    } else {
                        activity.entries.add(new Entry(0.0F, (float) packet.value));
                        int j = activity.entries.size() - 1;
                        for (int k = 0; k < j; k++)
                            activity.entries.get(k).setX((k - j) / 20.0F);
                    }
                    // The chart is given the activity's own entries list, so a reused data set is
                    // pointed at the same list this case just edited in place.
                    if (activity.chart.getData() != null && activity.chart.getData().getDataSetCount() > 0) {
                        ((LineDataSet)activity.chart.getData().getDataSetByIndex(0)).setValues(activity.entries);
                        activity.chart.getData().notifyDataChanged();
                        activity.chart.notifyDataSetChanged();
                    } else {
                        LineDataSet dataSet = new LineDataSet(activity.entries, activity.getString(R.string.radar_detection_distance));
                        dataSet.setColor(activity.getColor(R.color.radar_target_energy));
                        dataSet.setLineWidth(2f);
                        dataSet.setDrawCircles(false);
                        dataSet.setDrawValues(false);
                        dataSet.setHighlightEnabled(false);
                        dataSet.setDrawHighlightIndicators(false);
                        dataSet.setDrawFilled(false);
                        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                        List<LineDataSet> dataSets = new ArrayList<>();
                        dataSets.add(dataSet);

                        LineData lineData = new LineData(dataSets);
                        activity.chart.setData(lineData);
                    }
                    activity.chart.invalidate();
                }
                break;
            }
            // The payload is passed to showParams without a null check.
            case 15: {
                ((Rd03eRangingDataActivity) target).showParams((RadarParams) payload);
                break;
            }
            // Every type not matched above lands here, so its target must be the RD03L settings
            // screen.
            default: {
                ((TextView) ((Rd03lParamSettingsActivity) target).
                        binding.infoText).setText((CharSequence)payload);
                break;
            }
        }
    }
}
