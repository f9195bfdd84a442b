/*
 * Runs on the activity handler after a write succeeds and brings the visible screen in line with
 * params that the result callback has already changed.
 */
package app.radar.ble2;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;

/**
 * UI step posted after a successful write. kind 0 refreshes the
 * Rd01 row at value and shows a success toast; 1 sets the Rd03 duration label.
 */
public final class ParamUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public ParamUpdateTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // A kind other than 0 or 1 matches no case and does nothing.
        switch (this.kind) {
            case 0: {
                Rd01ParamSettingsActivity rd01ParamSettingsActivity = (Rd01ParamSettingsActivity) this.target;
                // For kind 0 the value is an adapter position. SensitivityWriteCallback passes the
                // channel index, so channel 2 redraws row 2.
                int n = this.value;
                rd01ParamSettingsActivity.adapter.notifyItemChanged(n);
                Toast.makeText(rd01ParamSettingsActivity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                Rd03ParamSettingsActivity rd03ParamSettingsActivity = (Rd03ParamSettingsActivity) this.target;
                // For kind 1 the value is the written duration itself, shown as plain decimal text
                // such as "30".
                int n = this.value;
                Toast.makeText(rd03ParamSettingsActivity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                rd03ParamSettingsActivity.binding.valueText.setText(String.valueOf(n));
                return;
            }
        }
    }
}
