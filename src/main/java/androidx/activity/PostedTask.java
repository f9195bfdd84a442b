package androidx.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quaverel.assistant.MainActivity;
import com.quaverel.assistant.R;
import com.quaverel.assistant.SettingsActivity;
import com.quaverel.radar.RadarFragment;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;
import com.quaverel.radar.upgrade.FirmwareDownloader;

import java.net.HttpURLConnection;
import java.util.List;

import app.radar.BleCommandSender;
import app.radar.ble.BleConnection;
import app.radar.settings.RadarBleClient;
import app.radar.ui.RangeOneTextWatcher;
import app.radar.ui.RangeThreeTextWatcher;
import app.radar.ui.RangeTwoTextWatcher;

/** Small tasks posted to a handler or an executor, chosen by kind. */
public final class PostedTask implements Runnable {

    public final int kind;
    public final Object target;

    public PostedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // After a language change: open the start screen again in the new language.
                SettingsActivity settingsActivity = (SettingsActivity) target;
                settingsActivity.startActivity(new Intent(settingsActivity, MainActivity.class));
                settingsActivity.finish();
                return;
            }
            case 6: {
                RadarFragment radarFragment = (RadarFragment) target;
                radarFragment.adapter.notifyDataSetChanged();
                return;
            }
            case 7: {
                // Interim scan results, delivered every second while the scan runs.
                BleConnection.BleCallback callback = BleConnection.callback;
                if (callback != null) {
                    callback.onScanResult((List) target, false);
                }
                return;
            }
            case 8: {
                // The OTA window ack arrived: wake the sender waiting for it.
                BleConnection connection = (BleConnection) target;
                synchronized (connection.otaLock) {
                    connection.otaLock.notify();
                }
                return;
            }
            case 9:
                RadarBleClient.disableNotify((RadarBleClient) target);
                return;
            case 10:
                Toast.makeText((Context) target, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 11:
                Toast.makeText(((SeekBar) target).getContext(), R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 12: {
                // Range 1 stayed above its right neighbour for a second: refused, the stored value comes back.
                Rd03eGestureDataActivity gesture = ((RangeOneTextWatcher) target).activity;
                Toast.makeText(gesture, R.string.radar_input_must_be_less_than_right, Toast.LENGTH_SHORT).show();
                gesture.binding.rangeOne.setText(String.valueOf(gesture.lightOnRange1));
                return;
            }
            case 13: {
                // Range 2 stayed above its right neighbour for a second: refused, the stored value comes back.
                Rd03eGestureDataActivity gesture = ((RangeTwoTextWatcher) target).activity;
                Toast.makeText(gesture, R.string.radar_input_must_be_less_than_right, Toast.LENGTH_SHORT).show();
                gesture.binding.rangeTwo.setText(String.valueOf(gesture.lightOnRange2));
                return;
            }
            case 14: {
                // Range 3 stayed above its right neighbour for a second: refused, the stored value comes back.
                Rd03eGestureDataActivity gesture = ((RangeThreeTextWatcher) target).activity;
                Toast.makeText(gesture, R.string.radar_input_must_be_less_than_right, Toast.LENGTH_SHORT).show();
                gesture.binding.rangeThree.setText(String.valueOf(gesture.lightOnRange3));
                return;
            }
            case 15:
                // A read reply nobody waits for: leave edit mode.
                ((BleCommandSender) target).factoryReset();
                return;
            case 16: {
                // Download timeout: drop the connection so the reading thread fails with 10004.
                FirmwareDownloader downloader = (FirmwareDownloader) target;
                downloader.timedOut = true;
                HttpURLConnection connection = downloader.connection;
                if (connection != null) {
                    connection.disconnect();
                }
                return;
            }
            default:
                return;
        }
    }
}
