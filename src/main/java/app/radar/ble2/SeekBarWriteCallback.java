/*
 * Result callback for a max-range write made from the Rd01 seek bar listener. If the activity is
 * still alive, status 0 copies the byte progress into both the static and the motion max range
 * gate of params and posts SeekBarProgressTask to update the distance text. Any other status posts
 * the failure toast instead.
 */
package app.radar.ble2;

import com.quaverel.radarsdk.rd01.Rd01Params;
import android.widget.SeekBar;

import app.radar.ble.BleConnection;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity.ParamSeekListener;

public final class SeekBarWriteCallback implements BleConnection.ResultCallback {
    public final ParamSeekListener listener;
    public final byte progress;
    public final SeekBar seekBar;

    public SeekBarWriteCallback(ParamSeekListener listener, byte progress, SeekBar seekBar) {
        this.listener = listener;
        this.progress = progress;
        this.seekBar = seekBar;
    }

    @Override
    public final void onResult(int status, Object data) {
        ParamSeekListener listener = this.listener;
        byte progress = this.progress;
        SeekBar seekBar = this.seekBar;
        if (listener.activity.isDestroyedOrFinishing()) {
            return;
        }
        if (status == 0) {
            Rd01ParamSettingsActivity activity = listener.activity;
            Rd01Params params = activity.params;
            // Both gates receive the same value, so one slider position sets both.
            params.staticMaxRangeGate = progress;
            params.motionMaxRangeGate = progress;
            activity.handler.post(new SeekBarProgressTask(listener, progress, seekBar));
            return;
        }
        listener.activity.handler.post(new SeekBarToastTask(this.seekBar, 0));
    }
}
