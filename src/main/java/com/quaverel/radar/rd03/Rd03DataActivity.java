/*
 * Shows live data from an RD03 radar over BLE: a distance chart of per-gate trigger and maintain
 * energy thresholds, a time chart, and text for the maximum range gate and the unmanned duration.
 * onCreate binds the layout, takes the process-wide RadarBleClient and its connection, reads the
 * radar model from the advertisement, and sets up both charts and a notify listener only for a
 * connected device. onStart either queues a reconnect task or enables notifications, and
 * onDisconnect posts a toast. updateStatus draws the latest ParsedFrame through updateChart, and
 * onDestroy clears the shared client, the charts and the connection.
 */
package com.quaverel.radar.rd03;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.RadarCommands;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.click.ActionClickListener2;
import app.click.RadarTaskRunnable;

import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;

import app.radar.binding.Rd03DataBinding;

import app.radar.settings.IntegerAxisFormatter;
import app.radar.settings.ParsedFrame;
import app.radar.settings.RadarBleClient;
import app.radar.settings.RadarClickListener;
import app.radar.settings.RadarDataListener;
import app.radar.settings.RadarReplyListener;
import app.radar.settings.RadarToastTask;

import java.util.ArrayList;

/**
 * RD03 雷达数据页面
 */
public class Rd03DataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public static final int DEFAULT_MODE;
    // 图表数据
    public ArrayList<Entry> entries;
    // 距离单位
    public String unitMeter;
    // 距离-时间图表
    public LineChart distanceChart, timeChart;
    // 状态图标
    public ImageView stateIcon;
    // 蓝牙设备
    public BleConnection device;
    // RD03 目标数据
    public ParsedFrame sample;
    // 线程调起
    public Handler uiHandler;
    // 重连
    public boolean pendingReconnect = false;
    // 图表是否已初始化
    public boolean chartsReady;
    /**
     * Holds the process-wide RadarBleClient; onDestroy nulls both this field and the static
     * instance.
     */
    public RadarBleClient dataModel;

    static {
        DEFAULT_MODE = 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_rd03_data, null, false);
        // 逐个查找必需的子控件，缺失时抛出异常
        int missingId = R.id.chart1;
        // Before each lookup, missingId is set to the id about to be checked, so the first null
        // lookup breaks out of this block with missingId naming exactly the absent view.
        bindViews:
        {
            LineChart chart1 = ViewBindings.findChildViewById(root, R.id.chart1);
            if (chart1 == null) {
                break bindViews;
            }
            missingId = R.id.chart2;
            LineChart chart2 = ViewBindings.findChildViewById(root, R.id.chart2);
            if (chart2 == null) {
                break bindViews;
            }
            missingId = R.id.ivState;
            ImageView ivState = ViewBindings.findChildViewById(root, R.id.ivState);
            if (ivState == null) {
                break bindViews;
            }
            missingId = R.id.space;
            if (ViewBindings.findChildViewById(root, R.id.space) == null) {
                break bindViews;
            }
            missingId = R.id.tv1;
            if (ViewBindings.findChildViewById(root, R.id.tv1) == null) {
                break bindViews;
            }
            missingId = R.id.tv2;
            if (ViewBindings.findChildViewById(root, R.id.tv2) == null) {
                break bindViews;
            }
            missingId = R.id.tvDistance;
            TextView tvDistance = ViewBindings.findChildViewById(root, R.id.tvDistance);
            if (tvDistance == null) {
                break bindViews;
            }
            missingId = R.id.tvMaxGate;
            TextView tvMaxGate = ViewBindings.findChildViewById(root, R.id.tvMaxGate);
            if (tvMaxGate == null) {
                break bindViews;
            }
            missingId = R.id.tvRead;
            TextView tvRead = ViewBindings.findChildViewById(root, R.id.tvRead);
            if (tvRead == null) {
                break bindViews;
            }
            missingId = R.id.tvReboot;
            TextView tvReboot = ViewBindings.findChildViewById(root, R.id.tvReboot);
            if (tvReboot == null) {
                break bindViews;
            }
            missingId = R.id.tvSetParams;
            TextView tvSetParams = ViewBindings.findChildViewById(root, R.id.tvSetParams);
            if (tvSetParams == null) {
                break bindViews;
            }
            missingId = R.id.tvTarget;
            if (ViewBindings.findChildViewById(root, R.id.tvTarget) == null) {
                break bindViews;
            }
            missingId = R.id.tvUnmannedDuration;
            TextView tvUnmannedDuration = ViewBindings.findChildViewById(root, R.id.tvUnmannedDuration);
            if (tvUnmannedDuration == null) {
                break bindViews;
            }
            missingId = R.id.v1;
            if (ViewBindings.findChildViewById(root, R.id.v1) == null) {
                break bindViews;
            }
            missingId = R.id.v2;
            if (ViewBindings.findChildViewById(root, R.id.v2) == null) {
                break bindViews;
            }
            missingId = R.id.v3;
            if (ViewBindings.findChildViewById(root, R.id.v3) == null) {
                break bindViews;
            }
            missingId = R.id.v4;
            if (ViewBindings.findChildViewById(root, R.id.v4) == null) {
                break bindViews;
            }
            missingId = R.id.v5;
            if (ViewBindings.findChildViewById(root, R.id.v5) == null) {
                break bindViews;
            }
            // Only the views the binding keeps are stored; the others are looked up just to prove
            // they exist.
            binding = new Rd03DataBinding((ScrollView) root, chart1, chart2, ivState,
                    tvDistance, tvMaxGate, tvRead, tvReboot, tvSetParams,
                    tvUnmannedDuration, 0);
            // The switch has only a default branch, so this always runs and the method returns
            // before reaching the throw after the block.
            switch (0) {
                default:
                    setContentView(root);
                    // 初始化数据模型
                    RadarBleClient client;
                    // The singleton is created lazily under the class lock, the same lock
                    // onDestroy takes to clear it, so an activity started after a destroyed one
                    // gets a fresh client.
                    synchronized (RadarBleClient.class) {
                        if (RadarBleClient.instance == null) {
                            RadarBleClient.instance = new RadarBleClient();
                        }
                        client = RadarBleClient.instance;
                    }
                    dataModel = client;
                    // 获取连接的 BLE 设备
                    device = client.gattManager;
                    // 初始化主线程 Handler
                    uiHandler = new Handler(Looper.getMainLooper());
                    // 初始化数据
                    entries = new ArrayList<>(600);
                    unitMeter = getString(R.string.radar_0_meter);
                    getString(R.string.radar_0_centimeter);
                    stateIcon = binding.ivState;
                    distanceChart = binding.chart1;
                    timeChart = binding.chart2;
                    // 显示单位
                    binding.tvDistance.setText(unitMeter);
                    // 设置参数
                    binding.tvSetParams.setOnClickListener(new DebouncedClickListener(new RadarClickListener(this, 0)));
                    // 读取配置
                    binding.tvRead.setOnClickListener(new DebouncedClickListener(new ActionClickListener2(3, this)));
                    // 重启
                    binding.tvReboot.setOnClickListener(new DebouncedClickListener(new RadarClickListener(this, 1)));
                    // All chart and listener setup below happens only for a connected device;
                    // otherwise the charts keep library defaults and chartsReady stays false.
                    if (device != null && !device.isDisconnected()) {
                        // spaceSize = 0 => 0.70； spaceSize = 1 => 0.24
                        ScanResult scan = device.scanResult;
                        String spaceSize = null;
                        if (scan != null) {
                            byte[] manu = scan.getScanRecord().getManufacturerSpecificData(65535);
                            if (manu != null && manu.length >= 5) {
                                // The fifth byte of the manufacturer data picks the spacing: 1
                                // gives "0.24" and any other value "0.70", while a missing scan
                                // result or fewer than five bytes leaves it null.
                                spaceSize = manu[4] == 1 ? "0.24" : "0.70";
                            }
                        }
                        gateSpacing = spaceSize;
                        scan = device.scanResult;
                        if (scan != null) {
                            byte[] manu = scan.getScanRecord().getManufacturerSpecificData(65535);
                            if (manu != null && manu.length >= 5) {
                                // The same byte is kept as the model: 1 later means 8 gates and a
                                // time-chart Y maximum of 2, while any other value, including -1,
                                // means 16 gates and a maximum of 11.
                                radarModel = manu[4];
                            } else {
                                radarModel = -1;
                            }
                        } else {
                            radarModel = -1;
                        }
                        // 最大门数
                        RadarCommands.rd03GateCount = radarModel == 1 ? 8 : 16;
                        // 显示设备名
                        if (!TextUtils.isEmpty(device.getDeviceName())) {
                            setTitle(device.getDeviceName());
                        }
                        distanceChart.setTouchEnabled(false); // 禁用所有触摸事件
                        distanceChart.setDragEnabled(false); // 禁用拖动
                        distanceChart.setScaleEnabled(false); // 禁用缩放
                        distanceChart.setScaleXEnabled(false); // X轴缩放禁止
                        distanceChart.setScaleYEnabled(false); // Y轴缩放禁止
                        distanceChart.setPinchZoom(false); // 捏合缩放关闭
                        distanceChart.setDoubleTapToZoomEnabled(false); // 双击缩放关闭
                        distanceChart.setHighlightPerDragEnabled(false); // 拖拽高亮禁止
                        distanceChart.setDragDecelerationEnabled(false); // 拖拽减速禁止
                        distanceChart.getDescription().setEnabled(false);
                        distanceChart.setHighlightPerTapEnabled(false);
                        distanceChart.getAxisRight().setEnabled(false); // 禁用右侧Y轴
                        Description distanceDesc = new Description();
                        // The description is the unit text with the spacing put in ("-" while
                        // it is unknown, as on the settings screen), followed by "/" and the gate
                        // label.
                        distanceDesc.setText(unitMeter.replace("0", gateSpacing == null ? "-" : gateSpacing) + "/" +
                                getString(R.string.radar_distance_door));
                        distanceDesc.applyStyle();
                        distanceChart.setDescription(distanceDesc);
                        // 左侧 Y 轴格式设置
                        YAxis yAxis = distanceChart.getAxisLeft();
                        // Grid lines are drawn dashed, 20 on and 10 off.
                        float[] dash = new float[2];
                        dash[0] = 20f;
                        dash[1] = 10f;
                        yAxis.setGridDashedLine(new DashPathEffect(dash, 0f));
                        yAxis.setDrawZeroLine(true);
                        // The left axis is fixed at 0–100 with five labels, so threshold curves
                        // are drawn on a constant scale whatever their values.
                        yAxis.setAxisMinimum(0f);
                        yAxis.setAxisMaximum(100f);
                        yAxis.setLabelCount(5); // 设置刻度数量
                        // X 轴格式设置
                        XAxis xAxis = distanceChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        xAxis.setDrawAxisLine(true);
                        xAxis.setDrawGridLines(false);
                        xAxis.setDrawLabels(true);
                        int gateCount = RadarCommands.rd03GateCount;
                        // Model 0 gets six X labels and every other model one label per gate; the
                        // axis spans 0 to gateCount - 1, e.g. 0–15 for 16 gates, matching the
                        // entry index that updateChart uses as x.
                        if (radarModel == 0) {
                            xAxis.setLabelCount(6);
                        } else {
                            xAxis.setLabelCount(gateCount); // 按门数显示刻度
                        }
                        xAxis.setAxisMinimum(0f);
                        xAxis.setAxisMaximum(gateCount - 1);
                        timeChart.setTouchEnabled(false); // 禁用所有触摸事件
                        timeChart.setDragEnabled(false); // 禁用拖动
                        timeChart.setScaleEnabled(false); // 禁用缩放
                        timeChart.setScaleXEnabled(false); // X轴缩放禁止
                        timeChart.setScaleYEnabled(false); // Y轴缩放禁止
                        timeChart.setPinchZoom(false); // 捏合缩放关闭
                        timeChart.setDoubleTapToZoomEnabled(false); // 双击缩放关闭
                        timeChart.setHighlightPerDragEnabled(false); // 拖拽高亮禁止
                        timeChart.setDragDecelerationEnabled(false); // 拖拽减速禁止
                        timeChart.getDescription().setEnabled(false);
                        timeChart.setHighlightPerTapEnabled(false);
                        timeChart.getAxisRight().setEnabled(false); // 禁用右侧Y轴
                        Description timeDesc = new Description();
                        timeDesc.setText(getString(R.string.radar_time_seconds));
                        timeDesc.applyStyle();
                        timeChart.setDescription(timeDesc);
                        YAxis timeYAxis = timeChart.getAxisLeft();
                        float[] timeDash = new float[2];
                        timeDash[0] = 20f;
                        timeDash[1] = 10f;
                        timeYAxis.setGridDashedLine(new DashPathEffect(timeDash, 0f));
                        timeYAxis.setDrawZeroLine(true);
                        timeYAxis.setAxisMinimum(0f);
                        // Model 1 caps this Y axis at 2 and every other model at 11.
                        timeYAxis.setAxisMaximum(radarModel == 1 ? 2f : 11f);
                        timeYAxis.setLabelCount(5); // 设置刻度数量
                        // X 轴格式设置
                        xAxis = timeChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        xAxis.setDrawAxisLine(true);
                        xAxis.setDrawGridLines(false);
                        xAxis.setDrawLabels(true);
                        // The time axis shows values from -60 up to 0, labelled by
                        // IntegerAxisFormatter.
                        xAxis.setAxisMaximum(0f);
                        xAxis.setAxisMinimum(-60f);
                        // 自定义 X 轴标签格式
                        xAxis.setValueFormatter(new IntegerAxisFormatter());
                        // 注册事件监听
                        device.setNotifyListener(new RadarReplyListener(this, 1));
                        // Set last, once both charts and the notify listener are in place.
                        chartsReady = true;
                    }
                    return;
            }
        }

        // Reached only through a break in the lookup block; the resource name of the first absent
        // view goes into the exception message.
        String name = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    @Override
    public final void onDestroy() {
        // Pending posts such as the disconnect toast are removed first, so none runs against the
        // destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        // 清理静态引用
        synchronized (RadarBleClient.class) {
            RadarBleClient.instance = null;
        }
        // 取消注册 ActivityManager
        ActivityManager.unregister(this);
        // 清除图表
        distanceChart.clear();
        distanceChart.removeAllViewsInLayout();
        distanceChart.removeAllViews();
        timeChart.clear();
        timeChart.removeAllViewsInLayout();
        timeChart.removeAllViews();
        dataModel = null;
        super.onDestroy();
        if (device == null) {
            // 未初始化成功，直接退出
            return;
        }
        // The connection is dropped before this activity is removed as its listener, and then the
        // reference is cleared.
        device.disconnectSafe();
        device.removeListener(this);
        device = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (device == null || device.isDisconnected()) {
            // 未连接成功，直接退出
            return;
        }
        // Registering here lets onDisconnect fire while the screen is started; in this class the
        // listener is removed only in onDestroy.
        device.addListener(this);
        // The flag is cleared before the task is queued, so the next onStart takes the
        // notification path unless the flag is set again.
        if (pendingReconnect) {
            pendingReconnect = false; // 重置标志
            RadarBleClient dataModel = this.dataModel;
            // The task runs on the client's write-target executor, with a RadarDataListener bound
            // to this activity to handle what it returns.
            dataModel.writeTarget.executor.execute(
                    new RadarTaskRunnable(4, dataModel, new RadarDataListener(this, 0)));
        } else {
            // Without a pending reconnect, notifications are enabled with a RadarReplyListener
            // bound to this activity.
            dataModel.enableNotifyChecked(new RadarReplyListener(this, 0));
        }
    }

    @Override
    public final void onDisconnect() {
        if (isDestroyedOrFinishing()) {
            return;
        }
        // The toast task is posted to the main-looper handler, so it runs on the UI thread
        // whichever thread reports the disconnect.
        uiHandler.post(new RadarToastTask(this, 3));
    }

    /**
     * 更新图表：能量值、触发门限、保持门限
     */
    public final void updateChart(LineChart chartView,
                                  float[] targetData,
                                  float[] energyThreshold,
                                  float[] maintainThreshold) {
        // Each array value becomes an Entry whose x is its index, e.g. energyThreshold {40, 30}
        // gives (0, 40) and (1, 30); a null array gives an empty list.
        ArrayList<Entry> targetEntries = new ArrayList<>();
        ArrayList<Entry> energyThresholdEntries = new ArrayList<>();
        ArrayList<Entry> maintainThresholdEntries = new ArrayList<>();
        int length = energyThreshold == null ? 0 : energyThreshold.length;
        for (int i = 0; i < length; i++) {
            energyThresholdEntries.add(new Entry(i, energyThreshold[i]));
        }
        length = maintainThreshold == null ? 0 : maintainThreshold.length;
        for (int i = 0; i < length; i++) {
            maintainThresholdEntries.add(new Entry(i, maintainThreshold[i]));
        }
        length = targetData == null ? 0 : targetData.length;
        for (int i = 0; i < length; i++) {
            targetEntries.add(new Entry(i, targetData[i]));
        }
        LineData lineData = null;
        // The first call, or one on a chart with no data sets, builds three sets in a fixed order:
        // target energy, trigger threshold, maintain threshold. Later calls update them by index
        // 0, 1 and 2, so this order must stay in step with the else branch.
        if (chartView.getData() == null ||
                chartView.getData().getDataSetCount() <= 0) {
            ArrayList dataSet = new ArrayList<>(3);
            LineDataSet entry = new LineDataSet(targetEntries, getString(R.string.radar_energy_value));
            entry.setColor(getColor(R.color.radar_target_energy));
            entry.setLineWidth(3f);
            // Only the target line turns off circles, value labels and highlighting; the two
            // threshold lines keep the library's defaults for these.
            entry.setDrawCircles(false);
            entry.setDrawValues(false);
            entry.setHighlightEnabled(false);
            entry.setDrawHighlightIndicators(false);
            entry.setDrawFilled(false);
            entry.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.add(entry);

            entry = new LineDataSet(energyThresholdEntries, getString(R.string.radar_trigger_threshold));
            entry.setColor(getColor(R.color.radar_target_sensitivity));
            entry.setLineWidth(3f);
            entry.setDrawHighlightIndicators(false);
            entry.setDrawFilled(false);
            entry.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.add(entry);

            entry = new LineDataSet(maintainThresholdEntries, getString(R.string.radar_maintain_threshold));
            entry.setColor(getColor(R.color.radar_maintain_gate));
            entry.setLineWidth(3f);
            entry.setDrawHighlightIndicators(false);
            entry.setDrawFilled(false);
            entry.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.add(entry);
            lineData = new LineData(dataSet);
        } else {
            LineDataSet set = (LineDataSet) chartView.getData().getDataSetByIndex(0);
            set.setValues(targetEntries);
            set = (LineDataSet) chartView.getData().getDataSetByIndex(1);
            set.setValues(energyThresholdEntries);
            set = (LineDataSet) chartView.getData().getDataSetByIndex(2);
            set.setValues(maintainThresholdEntries);
            // Both the data and the chart are notified so the chart recomputes its ranges from the
            // new values before the redraw.
            chartView.getData().notifyDataChanged();
            chartView.notifyDataSetChanged();
        }
        if (lineData != null) {
            chartView.setData(lineData);
        }
        // 刷新图表
        chartView.invalidate();
    }

    public final void updateStatus() {
        ParsedFrame sample = this.sample;
        // Nothing changes until a frame has been stored in sample.
        if (sample == null) {
            return;
        }
        binding.tvMaxGate.setText(String.valueOf(sample.maxRangeGate));
        binding.tvUnmannedDuration.setText(String.valueOf(this.sample.targetDisappearanceDelay));
        ParsedFrame current = this.sample;
        // targetData is passed as null, so the target-energy line gets no points and only the
        // current frame's two threshold curves show.
        updateChart(distanceChart, null, current.triggerEnergyOfRangeGate, current.maintainEnergyOfRangeGate);
    }

    // 门间距
    public String gateSpacing;
    // 设备类型（广播数据第 5 字节，缺失时为 -1）
    public byte radarModel;
    /**
     * Assigned in onCreate once every required view is found; updateStatus writes the gate and
     * duration text through it.
     */
    public Rd03DataBinding binding;
}
