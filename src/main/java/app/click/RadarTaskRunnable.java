/*
 * Runs one of several deferred jobs chosen by an integer id, casting the stored target and
 * argument to the types that job needs. The jobs cover several areas: installing a downloaded
 * package, ending a pending NFC read, dropping known device keys, reading radar parameters over
 * BLE in chunks and reassembling them, and refreshing radar data screens. The BLE jobs chain
 * request and reply exchanges in a fixed order and stop at the first reply that is missing or does
 * not fit. They report through the supplied ResultCallback with code 0 and a result, or 10000 and
 * null. Any id outside 0 to 12 falls through to setting the upgrade screen's status text.
 */
package app.click;

import android.content.Intent;
import android.graphics.Path;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.RadarCommands;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;
import com.quaverel.radarsdk.rd03l.Rd03lCmdUtils;
import androidx.core.content.FileProvider;

import app.radar.ble.BleConnection;

import app.radar.ble3.RadarBleManager;

import app.nfc.callbacks.NfcClickHandler;

import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;
import com.quaverel.nfc.NfcFragment;
import com.quaverel.nfc.NfcScanCallback;
import com.quaverel.radar.rd03.Rd03DataActivity;
import com.quaverel.radar.rd03d.CoordinateView;
import com.quaverel.radar.rd03d.Rd03dDataActivity;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import com.quaverel.radar.rd03l.Rd03lDataActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import devices.DeviceMonitor;
import app.nfc.registry.DeviceRegistry;

import util.NfcNotifier;

import radar.CommandSender;
import radar.RadarTarget;

import app.radar.BleCommandSender;
import app.radar.RangingPacket;

import app.radar.settings.ParsedFrame;
import app.radar.settings.RadarBleClient;
import app.radar.settings.Rd03Report;

import app.radar.ui.FrameValidator;
import app.radar.ui.ResponseValidator;

import views.TargetRowViews;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// 任务类，实现 Runnable 接口以执行具体任务
public final class RadarTaskRunnable implements Runnable {

    // 任务类型标识符，用于区分不同的任务
    public final int taskId;
    // 依赖对象
    public final Object target;
    // 参数对象
    public final Object argument;

    /**
     * Stores the three values that run() reads later. The caller must pair taskId with a target
     * and an argument of the types that branch casts to; a mismatched non-null value throws
     * ClassCastException only when run() executes, not here.
     */
    public RadarTaskRunnable(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int taskType = this.taskId;
        // Each branch does its own casts, so one instance carries exactly one job and nothing is
        // checked until this switch picks the branch.
        switch (taskType) {
            case 0:
                VersionActivity versionActivity = (VersionActivity) this.target;

                File file = (File) this.argument;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any flags already present, so the read grant is added
                // afterwards with addFlags and both flags end up on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority is the package name plus ".FileProvider". It must match a provider
                // declared under that name whose paths include the file, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(versionActivity, versionActivity.getPackageName() + ".FileProvider", file);

                // The read grant lets the activity that receives the content URI open it. The
                // package-archive MIME type makes the system route the intent to the package
                // installer.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                versionActivity.startActivity(intent);

                return;
            case 1:

                NfcFragment nfcFragment = (NfcFragment) this.target;
                String mac = (String) this.argument;

                // Holding nfcFragment.lock makes the pending check and the removal of mac one step
                // for any code that also synchronizes on that lock.
                synchronized (nfcFragment.lock) {
                    // This acts only while the light is still pending, so a repeated or late run for
                    // the same light does nothing.
                    if (nfcFragment.pendingList.contains(mac)) {
                        // The fail state gets a click handler built with this fragment and the
                        // value 7. Clearing reading and dropping mac from pendingList together
                        // ends this read attempt.
                        nfcFragment.statusHolder.showFailState(new NfcClickHandler(nfcFragment, 7));
                        nfcFragment.reading = false;
                        nfcFragment.pendingList.remove(mac);

                        NfcNotifier.reset();
                    }

                    return;
                }
            case 2:
                DeviceMonitor.Listeners.DeviceListenerHolder deviceListenerHolder = (DeviceMonitor.Listeners.DeviceListenerHolder) this.target;

                // This job only forwards to the holder's dispatch and adds no logic of its own.
                deviceListenerHolder.dispatch();

                return;
            case 3:
                DeviceRegistry deviceRegistry = (DeviceRegistry) this.target;

                DeviceRegistry.DeviceListener deviceListener = (DeviceRegistry.DeviceListener) this.argument;
                // Synchronizing on tagKeys across the scan and the clear means no code that also
                // locks tagKeys can add a key in between and lose it to the clear.
                synchronized (deviceRegistry.tagKeys) {
                    // Sized to the key count because each key yields at most one id. For example,
                    // a key "a_bc12_d_e" splits into four parts and contributes "BC12".
                    ArrayList removedIds = new ArrayList(deviceRegistry.tagKeys.size());
                    Iterator keys = deviceRegistry.tagKeys.iterator();
                    // The loop has only one exit, the return after the clear. Each pass either
                    // consumes one key or, once the iterator is exhausted, finishes the job.
                    while (true) {
                        if (keys.hasNext()) {
                            // 键格式以 "_" 分隔，第二段为设备标识
                            String[] parts = ((String) keys.next()).split("_");
                            // Keys with fewer than four parts are skipped here but still removed
                            // by the clear below. The listener and the caches get the second part
                            // in upper case, as the caches were filled.
                            if (parts.length >= 4) {
                                removedIds.add(parts[1].toUpperCase());

                                deviceRegistry.deviceIps.remove(parts[1].toUpperCase());
                                deviceRegistry.devicePorts.remove(parts[1].toUpperCase());
                            }
                        } else {
                            // The clear waits until iteration ends; clearing the set while its
                            // iterator is still in use would make the next call on the iterator
                            // throw ConcurrentModificationException.
                            deviceRegistry.tagKeys.clear();
                            if (deviceListener != null) {

                                // The HashSet drops duplicate ids, so two keys for the same device
                                // report it once. The listener is called only when one was passed,
                                // and it must be an NfcScanCallback or the cast throws.
                                HashSet<String> set = new HashSet<String>(removedIds);

                                NfcScanCallback listener = (NfcScanCallback) deviceListener;
                                listener.onDevicesLost(set);
                            }

                            return;
                        }
                    }
                }
            case 4:
                RadarBleClient radarBleClient = (RadarBleClient) this.target;
                BleConnection.ResultCallback resultCallback = (BleConnection.ResultCallback) this.argument;

                // 分段读取参数，每段回复去掉 10 字节帧头和 4 字节帧尾后依次拼接
                if (RadarCommands.rd03GateCount == 8) {
                    // When RadarCommands.rd03GateCount is 8, four exchanges fill a 72-byte buffer; otherwise the branch
                    // below runs seven exchanges into 136 bytes. resultCode stays 0 and radarFrame
                    // stays null unless a step fails or all four succeed.
                    byte[] frameBytes = new byte[72];
                    ParsedFrame radarFrame = null;
                    int resultCode = 0;
                    // The first request carries 1, 4 and the first three trigger gates. Across the
                    // four requests of this branch, triggerGate 0 to 7 and then maintainGate 0 to
                    // 7 are each read once, in order.
                    byte[] sendAndAwaitReply = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(1, 4, Rd03CmdUtils.triggerGate[0], Rd03CmdUtils.triggerGate[1], Rd03CmdUtils.triggerGate[2]), new FrameValidator(4));

                    // fitsFrame runs before every copy so that System.arraycopy can neither read a
                    // reply shorter than its 14 framing bytes nor write past the buffer. For
                    // example, a 24-byte reply copies 10 payload bytes, and the next segment
                    // starts at offset 10.
                    if (fitsFrame(sendAndAwaitReply, frameBytes, 0)) {
                        System.arraycopy(sendAndAwaitReply, 10, frameBytes, 0, (sendAndAwaitReply.length - 10) - 4);
                        // A running offset carries each segment's payload length forward. The next
                        // reply is appended right after the previous one, and fitsFrame is checked
                        // against the space that remains.
                        int length = ((sendAndAwaitReply.length - 10) - 4) + 0;
                        byte[] sendAndAwaitReply2 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.triggerGate[3], Rd03CmdUtils.triggerGate[4], Rd03CmdUtils.triggerGate[5], Rd03CmdUtils.triggerGate[6], Rd03CmdUtils.triggerGate[7]), new ResponseValidator(4));
                        if (!fitsFrame(sendAndAwaitReply2, frameBytes, length)) {
                            // Along every path through this branch, enableNotify is called exactly
                            // once, after the last exchange that was attempted, whether the
                            // sequence failed early or completed.
                            radarBleClient.enableNotify();
                            resultCode = 10000;
                        } else {
                            System.arraycopy(sendAndAwaitReply2, 10, frameBytes, length, (sendAndAwaitReply2.length - 10) - 4);
                            int length2 = length + ((sendAndAwaitReply2.length - 10) - 4);
                            byte[] sendAndAwaitReply3 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.maintainGate[0], Rd03CmdUtils.maintainGate[1], Rd03CmdUtils.maintainGate[2], Rd03CmdUtils.maintainGate[3], Rd03CmdUtils.maintainGate[4]), new FrameValidator(5));
                            if (!fitsFrame(sendAndAwaitReply3, frameBytes, length2)) {
                                radarBleClient.enableNotify();
                                resultCode = 10000;
                            } else {
                                System.arraycopy(sendAndAwaitReply3, 10, frameBytes, length2, (sendAndAwaitReply3.length - 10) - 4);
                                int length3 = length2 + ((sendAndAwaitReply3.length - 10) - 4);
                                byte[] sendAndAwaitReply4 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.maintainGate[5], Rd03CmdUtils.maintainGate[6], Rd03CmdUtils.maintainGate[7]), new ResponseValidator(5));
                                // After the fourth exchange, enableNotify is called before the
                                // result is checked, so both the success path and the failure path
                                // re-enable it.
                                radarBleClient.enableNotify();
                                if (fitsFrame(sendAndAwaitReply4, frameBytes, length3)) {
                                    System.arraycopy(sendAndAwaitReply4, 10, frameBytes, length3, (sendAndAwaitReply4.length - 10) - 4);
                                    // parseRadarData receives the whole 72-byte buffer. If the
                                    // four payloads together were shorter, its tail stays zero.
                                    radarFrame = RadarBleClient.parseRadarData(frameBytes);

                                } else {
                                    resultCode = 10000;
                                }
                            }
                        }
                    } else {
                        radarBleClient.enableNotify();
                        resultCode = 10000;
                    }
                    // One callback serves every outcome of this branch. It passes 0 with the
                    // parsed frame when all four exchanges succeed, or 10000 with null when any
                    // step fails.
                    resultCallback.onResult(resultCode, radarFrame);
                } else {
                    byte[] fullFrameBytes = new byte[136];
                    // Validators alternate between FrameValidator and ResponseValidator, and each
                    // pair shares a number: 6, 6, 7, 7, 8, 8, then 9 for the seventh exchange.
                    byte[] sendAndAwaitReply5 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(1, 4, Rd03CmdUtils.triggerGate[0], Rd03CmdUtils.triggerGate[1], Rd03CmdUtils.triggerGate[2]), new FrameValidator(6));

                    if (!fitsFrame(sendAndAwaitReply5, fullFrameBytes, 0)) {

                        radarBleClient.enableNotify();

                        // Each failure below returns at once after enabling notify, so later
                        // requests are never sent and the callback runs exactly once.
                        resultCallback.onResult(10000, null);
                        return;
                    }

                    System.arraycopy(sendAndAwaitReply5, 10, fullFrameBytes, 0, (sendAndAwaitReply5.length - 10) - 4);
                    int length4 = ((sendAndAwaitReply5.length - 10) - 4) + 0;
                    byte[] sendAndAwaitReply6 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.triggerGate[3], Rd03CmdUtils.triggerGate[4], Rd03CmdUtils.triggerGate[5], Rd03CmdUtils.triggerGate[6], Rd03CmdUtils.triggerGate[7]), new ResponseValidator(6));
                    if (!fitsFrame(sendAndAwaitReply6, fullFrameBytes, length4)) {

                        radarBleClient.enableNotify();

                        resultCallback.onResult(10000, null);
                        return;

                    }
                    System.arraycopy(sendAndAwaitReply6, 10, fullFrameBytes, length4, (sendAndAwaitReply6.length - 10) - 4);
                    int length5 = length4 + ((sendAndAwaitReply6.length - 10) - 4);
                    // The seven requests walk triggerGate 0 to 15 and then maintainGate 0 to 15,
                    // each once, in order. The first request also carries 1 and 4 ahead of the
                    // gates.
                    byte[] sendAndAwaitReply7 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.triggerGate[8], Rd03CmdUtils.triggerGate[9], Rd03CmdUtils.triggerGate[10], Rd03CmdUtils.triggerGate[11], Rd03CmdUtils.triggerGate[12]), new FrameValidator(7));
                    if (!fitsFrame(sendAndAwaitReply7, fullFrameBytes, length5)) {

                        radarBleClient.enableNotify();

                        resultCallback.onResult(10000, null);
                        return;
                    }
                    System.arraycopy(sendAndAwaitReply7, 10, fullFrameBytes, length5, (sendAndAwaitReply7.length - 10) - 4);
                    int length6 = length5 + ((sendAndAwaitReply7.length - 10) - 4);
                    // The fourth request spans both arrays: it takes the last three trigger gates
                    // and the first two maintain gates.
                    byte[] sendAndAwaitReply8 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.triggerGate[13], Rd03CmdUtils.triggerGate[14], Rd03CmdUtils.triggerGate[15], Rd03CmdUtils.maintainGate[0], Rd03CmdUtils.maintainGate[1]), new ResponseValidator(7));
                    if (!fitsFrame(sendAndAwaitReply8, fullFrameBytes, length6)) {

                        radarBleClient.enableNotify();

                        resultCallback.onResult(10000, null);
                        return;
                    }

                    System.arraycopy(sendAndAwaitReply8, 10, fullFrameBytes, length6, (sendAndAwaitReply8.length - 10) - 4);
                    int length7 = length6 + ((sendAndAwaitReply8.length - 10) - 4);
                    byte[] sendAndAwaitReply9 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.maintainGate[2], Rd03CmdUtils.maintainGate[3], Rd03CmdUtils.maintainGate[4], Rd03CmdUtils.maintainGate[5], Rd03CmdUtils.maintainGate[6]), new FrameValidator(8));
                    if (!fitsFrame(sendAndAwaitReply9, fullFrameBytes, length7)) {

                        radarBleClient.enableNotify();

                        resultCallback.onResult(10000, null);
                        return;
                    }

                    System.arraycopy(sendAndAwaitReply9, 10, fullFrameBytes, length7, (sendAndAwaitReply9.length - 10) - 4);
                    int length8 = length7 + ((sendAndAwaitReply9.length - 10) - 4);

                    byte[] sendAndAwaitReply10 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.maintainGate[7], Rd03CmdUtils.maintainGate[8], Rd03CmdUtils.maintainGate[9], Rd03CmdUtils.maintainGate[10], Rd03CmdUtils.maintainGate[11]), new ResponseValidator(8));
                    if (!fitsFrame(sendAndAwaitReply10, fullFrameBytes, length8)) {

                        radarBleClient.enableNotify();

                        resultCallback.onResult(10000, null);
                        return;
                    }

                    System.arraycopy(sendAndAwaitReply10, 10, fullFrameBytes, length8, (sendAndAwaitReply10.length - 10) - 4);
                    int length9 = length8 + ((sendAndAwaitReply10.length - 10) - 4);

                    // The last request carries only four gates, maintainGate 12 to 15, which
                    // completes the sixteen maintain gates.
                    byte[] sendAndAwaitReply11 = radarBleClient.sendAndAwaitReply(Rd03CmdUtils.getReadRadarParamsCmd(Rd03CmdUtils.maintainGate[12], Rd03CmdUtils.maintainGate[13], Rd03CmdUtils.maintainGate[14], Rd03CmdUtils.maintainGate[15]), new FrameValidator(9));

                    // As in the 8-gate branch, notify is re-enabled once before the final check,
                    // so it happens on both outcomes of the last exchange.
                    radarBleClient.enableNotify();
                    if (!fitsFrame(sendAndAwaitReply11, fullFrameBytes, length9)) {
                        resultCallback.onResult(10000, null);
                        return;
                    }
                    System.arraycopy(sendAndAwaitReply11, 10, fullFrameBytes, length9, (sendAndAwaitReply11.length - 10) - 4);

                    // The callback runs before the last four bytes are copied into Rd03CmdUtils.saveCmdValue, so code
                    // inside onResult still sees the old Rd03CmdUtils.saveCmdValue. The copy reads bytes 132 to 135
                    // even if the seven replies fell short of them; unfilled bytes stay zero.
                    resultCallback.onResult(0, RadarBleClient.parseRadarData(fullFrameBytes));
                    // 保存最后 4 个字节
                    System.arraycopy(fullFrameBytes, 132, Rd03CmdUtils.saveCmdValue, 0, 4);
                }
                return;
            case 5:

                Rd03DataActivity rd03DataActivity = (Rd03DataActivity) this.target;

                Rd03Report radarParams = (Rd03Report) this.argument;

                // A null report leaves the screen untouched. The getClass() call only dereferences
                // the activity.
                if (radarParams == null) {
                    rd03DataActivity.getClass();
                } else {
                    // Nothing is drawn until sample holds a parsed frame, because the distance
                    // chart at the end reads its trigger and maintain energy arrays.
                    if (rd03DataActivity.sample == null) {

                        return;
                    }
                    // The report index is divided by 100; for example, 250 gives 2.5.
                    float distance = radarParams.index / 100.0f;
                    // String.replace substitutes every "0" character in unitMeter, so the template
                    // must contain "0" only where the value goes.
                    rd03DataActivity.binding.tvDistance.setText(rd03DataActivity.unitMeter.replace("0", String.valueOf(distance)));
                    // Mode 1 shows the moving-target icon. Any other mode shows the no-target icon
                    // and blanks the distance text that was just set.
                    if (radarParams.mode == 1) {
                        rd03DataActivity.stateIcon.setImageResource(R.drawable.radar_moving_target_ic);
                    } else {
                        rd03DataActivity.stateIcon.setImageResource(R.drawable.radar_no_target_ic);
                        rd03DataActivity.binding.tvDistance.setText("");
                    }

                    // 已有 600 个点时整体左移一位，最新值放在末尾
                    if (rd03DataActivity.entries.size() > 599) {
                        int size = rd03DataActivity.entries.size() - 1;
                        for (int shiftIndex = 0; shiftIndex < size; shiftIndex++) {
                            Entry chartEntry = rd03DataActivity.entries.get(shiftIndex);
                            ArrayList<Entry> entryList = rd03DataActivity.entries;
                            float nextY = entryList.get(shiftIndex + 1).getY();
                            chartEntry.setY(nextY);
                            // Each entry takes the y value of its successor and gets (shiftIndex
                            // - size) * 0.1. With 600 entries that runs from -59.9 up to -0.1, and
                            // the last entry gets 0.
                            chartEntry.setX((shiftIndex - size) * 0.1f);
                        }
                        Entry chartEntry2 = rd03DataActivity.entries.get(599);
                        chartEntry2.setX(0.0f);
                        chartEntry2.setY(distance);

                    } else {
                        // Until the window holds 600 points, the new point is appended at x 0 and
                        // earlier points are re-spaced backwards. For example, with three entries,
                        // size2 is 2 and the x values become -0.2, -0.1 and 0.
                        rd03DataActivity.entries.add(new Entry(0.0f, distance));
                        int size2 = rd03DataActivity.entries.size() - 1;
                        for (int fillIndex = 0; fillIndex < size2; fillIndex++) {
                            rd03DataActivity.entries.get(fillIndex).setX((fillIndex - size2) * 0.1f);
                        }
                    }
                    // The chart's existing first data set is reused when there is one, so its
                    // styling is set only once, when the chart has no data yet.
                    if (rd03DataActivity.timeChart.getData() != null && rd03DataActivity.timeChart.getData().getDataSetCount() > 0) {
                        ((LineDataSet) rd03DataActivity.timeChart.getData().getDataSetByIndex(0)).setValues(rd03DataActivity.entries);
                        // Both notifications are needed: LineData recomputes its bounds, and the
                        // chart recomputes its axes from them before invalidate redraws.
                        rd03DataActivity.timeChart.getData().notifyDataChanged();
                        rd03DataActivity.timeChart.notifyDataSetChanged();
                    } else {
                        // The new data set wraps the activity's own entries list, so later shifts
                        // in place change what the chart shows once it is notified.
                        LineDataSet lineDataSet = new LineDataSet(rd03DataActivity.entries, rd03DataActivity.getString(R.string.radar_detection_distance));

                        lineDataSet.setColor(rd03DataActivity.getColor(R.color.radar_target_energy));
                        lineDataSet.setLineWidth(3.0f);
                        lineDataSet.setDrawCircles(false);
                        lineDataSet.setDrawValues(false);
                        lineDataSet.setHighlightEnabled(false);
                        lineDataSet.setDrawHighlightIndicators(false);
                        lineDataSet.setDrawFilled(false);
                        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                        ArrayList dataSets = new ArrayList();
                        dataSets.add(lineDataSet);
                        LineData lineData = new LineData(dataSets);

                        rd03DataActivity.timeChart.setData(lineData);
                    }
                    rd03DataActivity.timeChart.invalidate();
                    float[] values = radarParams.values;
                    // Without per-gate values, only the time chart is refreshed and the per-gate
                    // distance chart keeps its previous contents.
                    if (values == null) {
                        return;
                    }
                    LineChart lineChart = rd03DataActivity.distanceChart;
                    ParsedFrame parsedFrame = rd03DataActivity.sample;
                    rd03DataActivity.updateChart(lineChart, values, parsedFrame.triggerEnergyOfRangeGate, parsedFrame.maintainEnergyOfRangeGate);
                }
                return;
            case 6:


                CommandSender commandSender = (CommandSender) this.target;

                BleConnection.ResultCallback resultCallback2 = (BleConnection.ResultCallback) this.argument;

                // Engineering mode is closed before the callback, and the callback, if one is
                // given, always receives 10001 with null.
                commandSender.closeEngineeringMode();
                if (resultCallback2 == null) {
                    return;
                }
                resultCallback2.onResult(10001, null);
                return;
            case 7:

                Rd03dDataActivity rd03dDataActivity = (Rd03dDataActivity) this.target;

                List<RadarTarget> targets = (List<RadarTarget>) this.argument;
                CoordinateView coordinateView = rd03dDataActivity.binding.coordinateView;
                // Old points and the path are cleared first, so the view shows only this frame's
                // targets. postInvalidate may be called from threads other than the UI thread.
                ArrayList<CoordinateView.Point> points = coordinateView.points;
                if (points != null) {
                    points.clear();
                }
                Path path = coordinateView.path;
                if (path != null) {
                    path.reset();
                }
                coordinateView.postInvalidate();
                if (targets == null || targets.size() == 0) {
                    // Every row hides when no targets arrive.
                    for (TargetRowViews targetRowViews : rd03dDataActivity.targetRows) {
                        targetRowViews.root.setVisibility(View.GONE);
                    }
                    return;
                } else {
                    // When more than one target arrives, the rb2 option in modeGroup is checked.
                    if (targets.size() > 1) {
                        rd03dDataActivity.binding.modeGroup.check(R.id.rb2);
                    }
                    String indexFormat = rd03dDataActivity.getString(R.string.radar_target_index);
                    int targetCount = targets.size();
                    int targetIndex = 0;
                    // The loop stops at whichever is smaller, the target count or the row count.
                    // Targets beyond the available rows are neither plotted nor listed.
                    while (targetIndex < targetCount && targetIndex < rd03dDataActivity.targetRows.length) {
                        RadarTarget radarTarget = targets.get(targetIndex);
                        CoordinateView targetView = rd03dDataActivity.binding.coordinateView;
                        float targetX = radarTarget.x;
                        float targetY = radarTarget.y;
                        if (targetView.points == null) {
                            // The points list is created on demand with room for three, in case
                            // the view has none yet.
                            targetView.points = new ArrayList<>(3);
                        }
                        targetView.points.add(new CoordinateView.Point(targetX, targetY));
                        targetView.postInvalidate();
                        TargetRowViews targetRowViews2 = rd03dDataActivity.targetRows[targetIndex];
                        targetRowViews2.root.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) targetRowViews2.titleText;
                        Object[] formatArgs = new Object[1];
                        // Incrementing before formatting makes the labels 1-based: the first
                        // target is shown as 1. The same counter is then where the hiding loop
                        // below resumes.
                        targetIndex++;
                        formatArgs[0] = Integer.valueOf(targetIndex);

                        textView.setText(String.format(indexFormat, formatArgs));
                        ((TextView) targetRowViews2.distanceText).setText(rd03dDataActivity.numberFormat.format(radarTarget.distance / 1000.0f));
                        ((TextView) targetRowViews2.angleText).setText(rd03dDataActivity.numberFormat.format(radarTarget.angle));
                        ((TextView) targetRowViews2.speedText).setText(rd03dDataActivity.numberFormat.format(radarTarget.speed / 100.0d));
                    }
                    // Rows beyond this frame's targets hide, so fewer targets than the last frame
                    // leave no old rows showing.
                    for (; targetIndex < rd03dDataActivity.targetRows.length; targetIndex++) {
                        rd03dDataActivity.targetRows[targetIndex].root.setVisibility(View.GONE);
                    }
                    return;
                }
            case 8:
                BleCommandSender bleCommandSender = (BleCommandSender) this.target;
                BleConnection.ResultCallback resultCallback3 = (BleConnection.ResultCallback) this.argument;

                // Follows the same pattern as case 6: the reset runs, then a given callback
                // receives 10001 with null.
                bleCommandSender.factoryReset();
                if (resultCallback3 == null) {
                    return;
                }
                resultCallback3.onResult(10001, null);
                return;
            case 9:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = (Rd03eRangingParamSettingsActivity) this.target;

                Object infoText = this.argument;

                // The argument must be a CharSequence or the cast throws. It becomes the version
                // item's value text.
                rd03eRangingParamSettingsActivity.binding.versionItem.valueText.setText((CharSequence) infoText);

                return;
            case 10:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = (Rd03eRangingParamSettingsActivity) this.target;

                String commandText = (String) this.argument;

                // The success toast is shown before the calibration item's value text is updated
                // to the command text.
                Toast.makeText(rd03eRangingParamSettingsActivity2, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();

                rd03eRangingParamSettingsActivity2.binding.calibrationItem.valueText.setText(commandText);
                return;
            case 11:
                RadarBleManager radarBleManager = (RadarBleManager) this.target;

                BleConnection.ResultCallback resultCallback4 = (BleConnection.ResultCallback) this.argument;

                // The first exchange sends a fixed request wrapped by buildSendCmd and checked by
                // FrameValidator(13). Its reply supplies the scalar fields decoded further down.
                byte[] sendAndAwaitResponse = radarBleManager.sendAndAwaitResponse(Rd03lCmdUtils.buildSendCmd(new byte[]{113, 0, 5, 0, 10, 0, 6, 0, 2, 0, 12, 0, 11, 0}), new FrameValidator(13));
                // A null reply at any of the three exchanges ends the sequence: measurement is
                // stopped and 10000 is reported (to a given callback) without sending the later
                // requests.
                if (sendAndAwaitResponse == null) {

                    radarBleManager.stopMeasurement();

                    if (resultCallback4 != null) {
                        resultCallback4.onResult(10000, null);
                    }
                    return;
                }
                // 以小端序写入 0~15 号索引：前 8 个从偏移 2 开始，后 8 个从偏移 18 开始
                byte[] thresholdRequest = new byte[34];

                thresholdRequest[0] = 115;
                thresholdRequest[1] = 0;
                int gate = 0;
                for (int pos = 2; gate < 8; pos += 2) {
                    int lowIndex = gate + 0;
                    thresholdRequest[pos] = (byte) (lowIndex & 255);
                    thresholdRequest[pos + 1] = (byte) ((lowIndex >>> 8) & 255);

                    int highIndex = gate + 8;
                    thresholdRequest[pos + 16] = (byte) (highIndex & 255);
                    thresholdRequest[pos + 17] = (byte) ((highIndex >>> 8) & 255);
                    gate++;
                }
                // The second reply is kept for thresholds and gate noise, and the third for
                // sensitivities and delays. All three replies must be non-null before anything is
                // decoded.
                byte[] sendAndAwaitResponse2 = radarBleManager.sendAndAwaitResponse(Rd03lCmdUtils.buildSendCmd(thresholdRequest), new ResponseValidator(12));
                if (sendAndAwaitResponse2 == null) {

                    radarBleManager.stopMeasurement();
                    if (resultCallback4 != null) {
                        resultCallback4.onResult(10000, null);
                    }
                    return;
                }

                byte[] thresholdRequest2 = new byte[34];
                // The third request uses the same index layout as the second. Only its first byte
                // differs, 117 instead of 115.
                thresholdRequest2[0] = 117;
                thresholdRequest2[1] = 0;
                int gate2 = 0;
                int pos2 = 2;
                while (gate2 < 8) {
                    int lowIndex2 = gate2 + 0;
                    thresholdRequest2[pos2] = (byte) (lowIndex2 & 255);
                    thresholdRequest2[pos2 + 1] = (byte) ((lowIndex2 >>> 8) & 255);
                    int highIndex2 = gate2 + 8;
                    thresholdRequest2[pos2 + 16] = (byte) (highIndex2 & 255);
                    thresholdRequest2[pos2 + 17] = (byte) ((highIndex2 >>> 8) & 255);
                    gate2++;
                    pos2 += 2;
                }
                byte[] sendAndAwaitResponse3 = radarBleManager.sendAndAwaitResponse(Rd03lCmdUtils.buildSendCmd(thresholdRequest2), new FrameValidator(14));

                // stopMeasurement is called after the third exchange whatever its reply. Together
                // with the two earlier failure exits, this means every path that reaches an
                // exchange stops measurement exactly once.
                radarBleManager.stopMeasurement();
                if (sendAndAwaitResponse3 == null) {

                    if (resultCallback4 != null) {
                        resultCallback4.onResult(10000, null);
                    }
                    return;
                }
                // Without a callback, the replies are discarded once measurement has stopped.
                if (resultCallback4 == null) {
                    return;
                }
                // The minimum lengths follow from the reads below. Byte 30 is the last one read
                // from the first reply, and 10 + 16 * 4 = 74 bytes are read from each of the
                // others. A reply that is too short yields code 0 with a null result, so callers
                // must handle that case.
                if (sendAndAwaitResponse.length < 31 || sendAndAwaitResponse2.length < 74 || sendAndAwaitResponse3.length < 74) {
                    resultCallback4.onResult(0, null);
                    return;
                }
                // 各字段均为小端序 32 位整数
                app.radar.ble3.RadarParams gateConfig = new app.radar.ble3.RadarParams();
                // The four bytes are assembled as an unsigned little-endian int and then scaled by
                // 0.7. For example, bytes 100, 0, 0, 0 give 70.0.
                gateConfig.maxDistance = ((sendAndAwaitResponse[10] & 255) | ((sendAndAwaitResponse[11] & 255) << 8) | ((sendAndAwaitResponse[12] & 255) << 16) | ((sendAndAwaitResponse[13] & 255) << 24)) * 0.7f;
                gateConfig.offset = ((sendAndAwaitResponse[14] & 255) | ((sendAndAwaitResponse[15] & 255) << 8) | ((sendAndAwaitResponse[16] & 255) << 16) | ((sendAndAwaitResponse[17] & 255) << 24)) * 0.7f;

                gateConfig.unmannedDuration = (sendAndAwaitResponse[18] & 255) | ((sendAndAwaitResponse[19] & 255) << 8) | ((sendAndAwaitResponse[20] & 255) << 16) | ((sendAndAwaitResponse[21] & 255) << 24);

                // Both frequencies are divided by 10, so a raw value of 50 becomes 5.0.
                gateConfig.statusFrequency = ((sendAndAwaitResponse[22] & 255) | ((sendAndAwaitResponse[23] & 255) << 8) | ((sendAndAwaitResponse[24] & 255) << 16) | ((sendAndAwaitResponse[25] & 255) << 24)) / 10.0f;

                gateConfig.distanceFrequency = ((sendAndAwaitResponse[26] & 255) | ((sendAndAwaitResponse[27] & 255) << 8) | ((sendAndAwaitResponse[28] & 255) << 16) | ((sendAndAwaitResponse[29] & 255) << 24)) / 10.0f;
                // The mode is copied as a signed byte, so raw values from 128 to 255 read as
                // negative numbers.
                gateConfig.mode = sendAndAwaitResponse[30];
                int readOffset = 10;
                // readOffset is not reset between the two loops. Thresholds come from offsets 10
                // to 41 and gate noise from offsets 42 to 73 of the second reply.
                for (int slot = 0; slot < 8; slot++) {
                    gateConfig.thresholds[slot] = (sendAndAwaitResponse2[readOffset] & 255) | ((sendAndAwaitResponse2[readOffset + 1] & 255) << 8) | ((sendAndAwaitResponse2[readOffset + 2] & 255) << 16) | ((sendAndAwaitResponse2[readOffset + 3] & 255) << 24);
                    readOffset += 4;
                }
                for (int slot2 = 0; slot2 < 8; slot2++) {
                    gateConfig.gateNoise[slot2] = (sendAndAwaitResponse2[readOffset] & 255) | ((sendAndAwaitResponse2[readOffset + 1] & 255) << 8) | ((sendAndAwaitResponse2[readOffset + 2] & 255) << 16) | ((sendAndAwaitResponse2[readOffset + 3] & 255) << 24);
                    readOffset += 4;
                }
                int readOffset2 = 10;
                // The third reply is read with the same layout: sensitivities from offsets 10 to
                // 41, then delays from offsets 42 to 73.
                for (int slot3 = 0; slot3 < 8; slot3++) {
                    gateConfig.sensitivities[slot3] = (sendAndAwaitResponse3[readOffset2] & 255) | ((sendAndAwaitResponse3[readOffset2 + 1] & 255) << 8) | ((sendAndAwaitResponse3[readOffset2 + 2] & 255) << 16) | ((sendAndAwaitResponse3[readOffset2 + 3] & 255) << 24);
                    readOffset2 += 4;
                }
                for (int slot4 = 0; slot4 < 8; slot4++) {
                    gateConfig.delays[slot4] = (sendAndAwaitResponse3[readOffset2] & 255) | ((sendAndAwaitResponse3[readOffset2 + 1] & 255) << 8) | ((sendAndAwaitResponse3[readOffset2 + 2] & 255) << 16) | ((sendAndAwaitResponse3[readOffset2 + 3] & 255) << 24);
                    readOffset2 += 4;
                }
                resultCallback4.onResult(0, gateConfig);
                return;
            case 12:

                Rd03lDataActivity rd03lDataActivity = (Rd03lDataActivity) this.target;
                RangingPacket rangingPacket = (RangingPacket) this.argument;
                rd03lDataActivity.getClass();
                // A null packet changes nothing on the screen.
                if (rangingPacket != null) {
                    // The packet value is divided by 100, so 250 shows as 2.5 in the unitMeter
                    // template.
                    float rangeValue = rangingPacket.value / 100.0f;

                    rd03lDataActivity.binding.distanceText.setText(rd03lDataActivity.unitMeter.replace("0", String.valueOf(rangeValue)));
                    byte flag = rangingPacket.flag;
                    // Flags 0 and 1 show the no-target icon and flags 2 and 3 the moving-target
                    // icon. Any other flag leaves the current icon unchanged.
                    if (flag != 0 && flag != 1) {
                        if (flag == 2 || flag == 3) {
                            rd03lDataActivity.stateIcon.setImageResource(R.drawable.radar_moving_target_ic);
                        }
                    } else {
                        rd03lDataActivity.stateIcon.setImageResource(R.drawable.radar_no_target_ic);
                    }

                    // Locking the activity keeps entries consistent with any other code that also
                    // synchronizes on the activity while reading or changing it, including
                    // refreshChart, which runs inside this lock.
                    synchronized (rd03lDataActivity) {
                        // Points are appended while the size is at most maxIndex, so the list
                        // grows to maxIndex + 1 entries. After that, each packet shifts the list
                        // left and writes the newest value into slot maxIndex.
                        if (rd03lDataActivity.entries.size() > rd03lDataActivity.maxIndex) {
                            int size4 = rd03lDataActivity.entries.size() - 1;
                            for (int shift = 0; shift < size4; shift++) {
                                Entry chartEntry3 = rd03lDataActivity.entries.get(shift);
                                ArrayList<Entry> rangeEntries = rd03lDataActivity.entries;
                                float followingY = rangeEntries.get(shift + 1).getY();
                                chartEntry3.setY(followingY);
                                // The spacing is timeStep here, rather than the fixed 0.1 used by
                                // the RD03 chart. For example, with a timeStep of 0.2 and five
                                // entries, the x values run -0.8, -0.6, -0.4, -0.2 and then 0 for
                                // the newest point.
                                chartEntry3.setX((shift - size4) * rd03lDataActivity.timeStep);
                            }
                            Entry chartEntry4 = rd03lDataActivity.entries.get(rd03lDataActivity.maxIndex);
                            chartEntry4.setX(0.0f);
                            chartEntry4.setY(rangeValue);
                        } else {
                            rd03lDataActivity.entries.add(new Entry(0.0f, rangeValue));

                            int size5 = rd03lDataActivity.entries.size() - 1;
                            for (int fill = 0; fill < size5; fill++) {
                                rd03lDataActivity.entries.get(fill).setX((fill - size5) * rd03lDataActivity.timeStep);
                            }
                        }
                        rd03lDataActivity.refreshChart();
                    }
                }

                return;
            default:
                // Every id not matched above lands here. The argument must be a CharSequence,
                // which becomes the upgrade screen's status text.
                RadarOtaUpgradeActivity radarOtaUpgradeActivity = (RadarOtaUpgradeActivity) this.target;

                Object statusMessage = this.argument;

                radarOtaUpgradeActivity.statusText.setText((CharSequence) statusMessage);
        }
    }

    // 回复需包含 10 字节帧头和 4 字节帧尾，且数据段不超出目标缓冲区剩余空间
    private static boolean fitsFrame(byte[] reply, byte[] dest, int offset) {
        // A reply qualifies only if its payload, the length minus 14, fits in the space left after
        // offset. For example, a 24-byte reply at offset 60 of a 72-byte buffer needs 10 of the 12
        // free bytes and passes, while a null reply or one of 13 bytes fails.
        return reply != null && reply.length >= 14 && reply.length - 14 <= dest.length - offset;
    }
}
