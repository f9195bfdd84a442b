/*
 * Shows a toast with the seek bar's context. taskId 0 means failure, and every other id falls out
 * of the switch to the success message. SeekBarWriteCallback posts id 0 after a failed write.
 */
package app.radar.ble2;

import android.widget.SeekBar;
import android.widget.Toast;

import com.quaverel.assistant.R;

public final class SeekBarToastTask implements Runnable {
    public final int taskId;
    public final SeekBar bar;

    public SeekBarToastTask(SeekBar seekBar, int n) {
        this.taskId = n;
        this.bar = seekBar;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                Toast.makeText(this.bar.getContext(), R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(this.bar.getContext(), R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
    }
}
