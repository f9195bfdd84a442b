/*
 * Finishes the success path of a text-valued write on the activity's handler. IntSettingCallback
 * posts it with mode 0 and the text it was built with, so the label changes only after the device
 * has accepted the new duration. Other modes write to a different label but behave the same.
 */
package app.radar.ble3;

import android.widget.TextView;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

/**
 * Posted after a successful write. It shows the success toast, then puts text into a label. Mode 0
 * targets the unmanned-duration label; any other mode targets minDistanceText.
 */
public final class ResultTextUpdater implements Runnable {

    public final int mode;

    public final Rd03lParamSettingsActivity activity;
    public final String text;

    public ResultTextUpdater(int mode, Rd03lParamSettingsActivity activity, String text) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:{
                Rd03lParamSettingsActivity activity = this.activity;
                String text = this.text;
                // The binding field is cast to TextView on the next line, so that view must be a
                // TextView or a subclass, or run() throws ClassCastException.
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                ((TextView) activity.binding.unmannedDurationText).setText(text);
                break;
            }
            default:{
                Rd03lParamSettingsActivity activity = this.activity;
                String text = this.text;
                Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                ((TextView) activity.binding.minDistanceText).setText(text);
                break;
            }
        }
    }
}
