package com.quaverel.radar.rd04;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import app.radar.RangingPacket;
import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;
import app.radar.ble.ResponseForwarder;
import app.radar.ble.TimeoutTask;
import transport.CommandLink;

/**
 * Rd-04 screen: the link the list connected with FrameValidator(3), the module's live reports and a
 * reboot. The link is released when the screen closes.
 */
public class Rd04DataActivity extends BaseActivity {
    private static final int[] STATE_ICONS = {R.drawable.radar_no_target_ic, R.drawable.radar_moving_target_ic, R.drawable.radar_inching_target_ic};
    public BleConnection connection;
    public Handler handler;
    public TextView distanceText;
    public ImageView targetImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rd04_data);
        handler = new Handler(Looper.getMainLooper());
        distanceText = findViewById(R.id.tvDistance);
        targetImage = findViewById(R.id.ivState);
        connection = BleConnection.activeInstance;
        if (connection == null || connection.isDisconnected() || TextUtils.isEmpty(connection.getDeviceName())) {
            return;
        }
        setTitle(connection.getDeviceName());
        ((TextView) findViewById(R.id.nameText)).setText(connection.getDeviceName());
        findViewById(R.id.tvReboot).setOnClickListener(new DebouncedClickListener(v -> reboot()));
        // FrameValidator(3) passes the framing FrameValidator(1) passes for Rd-03E ranging
        // (AA AA state dL dH 55 55), so a report is read as that screen reads it: target state and
        // distance in cm.
        connection.setNotifyListener((code, value) -> {
            if (code == 0 && value != null && !isDestroyedOrFinishing()) {
                RangingPacket packet = RangingPacket.parse((byte[]) value);
                if (packet != null) {
                    handler.post(() -> showReport(packet));
                }
            }
        });
    }

    public void showReport(RangingPacket packet) {
        distanceText.setText(String.valueOf(packet.value));
        targetImage.setImageResource(packet.flag == 1 || packet.flag == 2 ? STATE_ICONS[packet.flag] : STATE_ICONS[0]);
    }

    /**
     * The reboot frame, sent as RadarConnectionCallback mode 3 sends it: a 3 s timeout and the reply
     * checked by ResponseForwarder's default kind (CmdAckRunnable's Rd-04 reboot check).
     */
    public void reboot() {
        BleConnection.BleWriteTarget target = connection.writeTarget;
        if (target == null || target.gatt == null) {
            return;
        }
        BleConnection.ResultCallback result = (code, data) -> handler.post(() -> showRebootResult(code));
        CommandLink link = new CommandLink();
        link.gattHandle = target;
        TimeoutTask timeoutTask = new TimeoutTask(5, result);
        // Waiting (and the timeout) before the write: the reply can beat the lines after it.
        target.handler.postDelayed(timeoutTask, 3000L);
        connection.dataListener = new ResponseForwarder(link, timeoutTask, result, 2);
        target.characteristic.setValue(Rd03eRangingCmdUtils.buildSendCmd(new byte[]{-80, 0}));
        target.gatt.writeCharacteristic(target.characteristic);
    }

    private void showRebootResult(int code) {
        if (isDestroyedOrFinishing()) {
            return;
        }
        Toast.makeText(this, code == 0 ? R.string.radar_command_send_success : R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
        if (code == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (connection != null) {
            connection.disconnectSafe();
        }
    }
}
