/*
 * Posted by SeekBarWriteCallback after a successful range write. It shows the written gate value
 * times 0.75 in the activity's distance text and then a success toast. For example, gate 8
 * displays as "6.0", because a double is formatted.
 */
package app.radar.ble2;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity.ParamSeekListener;

public final class SeekBarProgressTask implements Runnable {
    public final ParamSeekListener listener;
    public final byte progress;
    public final SeekBar seekBar;

    public SeekBarProgressTask(ParamSeekListener listener, byte progress, SeekBar seekBar) {
        this.listener = listener;
        this.progress = progress;
        this.seekBar = seekBar;
    }

    @Override
    public final void run() {
        ParamSeekListener listener = this.listener;
        byte progress = this.progress;
        // Held as a View because only getContext is needed for the toast.
        View seekBar = this.seekBar;
        listener.activity.distanceText.setText(String.valueOf(progress * 0.75));
        Toast.makeText(seekBar.getContext(), R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
    }
}
