/*
 * Shows the Rd-03D module's targets and offers a mode switch and a reboot button on the link a
 * CommandSender exposes. onCreate sets up a two-decimal NumberFormat and three target rows and
 * wires the mode group and the debounced reboot button. Only with a live link does it set the
 * title, listen for disconnects and install TargetDataCallback(this, 0) for reports. onDestroy
 * drops pending posts and disconnects that link.
 */
package com.quaverel.radar.rd03d;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.text.NumberFormat;

import app.click.ActionClickListener2;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;
import radar.CommandSender;
import radar.ModeCheckListener;
import radar.ReconnectToast;
import radar.TargetDataCallback;
import views.TargetRowViews;

/**
 * Rd-03D data screen: the targets the module reports on the coordinate view and in up to three
 * rows, the single / multi target mode switch and the reboot button.
 */
public class Rd03dDataActivity extends BaseActivity implements BleConnection.DisconnectListener {
    public Views binding;
    public CommandSender commandSender;
    public Handler handler;
    public NumberFormat numberFormat;
    public TargetRowViews[] targetRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd03d_data);
        handler = new Handler(Looper.getMainLooper());
        numberFormat = NumberFormat.getInstance();
        // Default-locale number format capped at two decimals, so 1.234 formats as "1.23".
        numberFormat.setMaximumFractionDigits(2);
        targetRows = new TargetRowViews[]{row(R.id.targetRow1), row(R.id.targetRow2), row(R.id.targetRow3)};
        // The sender works on the link the list connected.
        commandSender = new CommandSender();
        Views views = new Views();
        views.coordinateView = findViewById(R.id.coordinateView);
        views.modeGroup = findViewById(R.id.modeGroup);
        binding = views;
        // Controls are wired before the link check, so they exist even when no link is up.
        binding.modeGroup.setOnCheckedChangeListener(new ModeCheckListener(this));
        findViewById(R.id.tvReboot).setOnClickListener(new DebouncedClickListener(new ActionClickListener2(4, this)));
        BleConnection client = commandSender.client;
        if (client == null || client.isDisconnected()) {
            return;
        }
        if (!TextUtils.isEmpty(client.getDeviceName())) {
            setTitle(client.getDeviceName());
        }
        client.addListener(this);
        // Target reports (AA FF 03 00 ... 55 CC) arrive here.
        client.setNotifyListener(new TargetDataCallback(this, 0));
    }

    private TargetRowViews row(int id) {
        // Every row is the same included layout, so its children are looked up under that row's
        // root. The activity's findViewById would return the first row's views.
        ConstraintLayout root = findViewById(id);
        return new TargetRowViews(root, root.findViewById(R.id.targetTitle), root.findViewById(R.id.targetDistance),
                root.findViewById(R.id.targetAngle), root.findViewById(R.id.targetSpeed));
    }

    @Override
    public void onDisconnect() {
        // Runs only while the screen is live and is posted to the main thread; onDestroy clears it
        // if still queued.
        if (!isDestroyedOrFinishing()) {
            handler.post(new ReconnectToast(this, 3));
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Runs after super.onDestroy, so leaving this screen closes the link.
        BleConnection client = commandSender.client;
        if (client != null) {
            client.removeListener(this);
            client.disconnectSafe();
        }
    }

    public static final class Views {
        public CoordinateView coordinateView;
        public RadioGroup modeGroup;
    }
}
