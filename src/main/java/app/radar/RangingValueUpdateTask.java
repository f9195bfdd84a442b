/*
 * Writes two ints received by the constructor into the ranging settings screen and shows a success
 * toast, with mode choosing the rows. It touches views, so it has to run on the main thread.
 */
package app.radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class RangingValueUpdateTask implements Runnable {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;
    public final int first;
    public final int second;

    public RangingValueUpdateTask(Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity, int i, int i2, int i3) {
        this.mode = i3;
        this.activity = rd03eRangingParamSettingsActivity;
        this.first = i;
        this.second = i2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                int i = this.first;
                int i2 = this.second;
                // Mode 0 shows first in the moving clutter row and second in the inching clutter
                // row.
                rd03eRangingParamSettingsActivity.binding.movingClutterItem.valueText.setText(String.valueOf(i));
                rd03eRangingParamSettingsActivity.binding.inchingClutterItem.valueText.setText(String.valueOf(i2));
                Toast.makeText(rd03eRangingParamSettingsActivity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                return;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                int i3 = this.first;
                int i4 = this.second;
                // Any other mode shows both values in one row as first~second, e.g. 20 and 60
                // become "20~60"; no order between them is enforced.
                rd03eRangingParamSettingsActivity2.binding.inchingRangeItem.valueText.setText(i3 + "~" + i4);
                Toast.makeText(rd03eRangingParamSettingsActivity2, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
