/*
 * Shows two returned values on the parameter settings screen and confirms with a success toast.
 * Mode 0 puts first and second into the moving-window and inching-window rows separately. Any
 * other mode writes both into the moving-range row as one "first~second" text; for example, 10 and
 * 200 appear as 10~200.
 */
package app.radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class ParamDisplayRunnable implements Runnable {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;
    public final int first;
    public final int second;

    public ParamDisplayRunnable(Rd03eRangingParamSettingsActivity activity, int first, int second, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        Rd03eRangingParamSettingsActivity activity;
        switch (mode) {
            case 0:
                activity = this.activity;
                activity.binding.movingWindowItem.valueText.setText(String.valueOf(first));
                activity.binding.inchingWindowItem.valueText.setText(String.valueOf(second));
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                activity = this.activity;
                activity.binding.movingRangeItem.valueText.setText(first + "~" + second);
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
