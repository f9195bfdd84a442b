/*
 * Handles the device's reply to a maximum range gate change made from a seek bar. On code 0 it
 * stores value in params.maxRangeGate and posts a SeekBarToastTask; otherwise it posts a
 * PostedTask with 11 and the seek bar. Nothing happens once the activity is destroyed or
 * finishing.
 */
package app.radar.settings;

import android.os.Handler;
import android.widget.SeekBar;

import androidx.activity.PostedTask;

import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity.SeekListener;

import app.radar.ble.BleConnection;
import app.radar.ble2.SeekBarToastTask;

public final class SeekBarValueCallback implements BleConnection.ResultCallback {
    public final byte value;
    public final SeekListener host;
    public final SeekBar seekBar;

    public SeekBarValueCallback(SeekListener h, byte v, SeekBar b) {
        host = h;
        value = v;
        seekBar = b;
    }

    @Override
    public final void onResult(int code, Object data) {
        if (!host.activity.isDestroyedOrFinishing()) {
            Rd03ParamSettingsActivity activity = host.activity;
            Handler handler;
            Runnable runnable;
            if (code == 0) {
                // Written only on success, so params keeps the last value the device accepted.
                activity.params.maxRangeGate = value;
                handler = activity.handler;
                runnable = new SeekBarToastTask(seekBar, 1);
            } else {
                handler = activity.handler;
                runnable = new PostedTask(11, seekBar);
            }
            handler.post(runnable);
        }
    }
}
