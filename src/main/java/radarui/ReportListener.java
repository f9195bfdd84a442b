/*
 * Turns radar responses into data-screen updates, with the mode fixed at construction choosing the
 * path. Mode 0 or 2 stores new parameters and redraws the energy chart. Mode 1 decodes a report
 * frame into the target image, the distance label and a rolling distance chart, and other modes
 * toast and close the screen after a reboot. Each path first drops the result when the screen is
 * finishing, then posts the UI work to the screen's uiHandler. The distance list is shared with
 * the screen and is edited while holding the activity's lock.
 */
package radarui;

import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2DataActivity;
import com.quaverel.radarsdk.RadarBLEManager;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2CmdUtils;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2ReportingData;

import java.util.ArrayList;


/**
 * Results for the data screen. Mode 0: parameters read at start; 1: live report frames; 2:
 * parameters read by the read button; 3: reboot. Views are only touched on the screen's handler.
 */
public final class ReportListener implements RadarBLEManager.LeResponse {

    public final Rd03lV2DataActivity activity;
    public final int mode;

    public ReportListener(Rd03lV2DataActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onLeResponse(int code, Object data) {
        Rd03lV2DataActivity activity = this.activity;
        if (activity.isDestroyedOrFinishing()) {
            return;
        }
        switch (mode) {
            case 0:
            case 2:
                // Modes 0 and 2 share one path, and only mode 2 confirms success with a toast. A
                // failure in either mode toasts the failure text.
                if (code == RadarBLEManager.LE_SUCCESS && data instanceof Rd03lV2Params) {
                    activity.params = (Rd03lV2Params) data;
                    activity.uiHandler.post(() -> {
                        activity.updateEnergyChart();
                        if (mode == 2) {
                            toast(R.string.radar_command_send_success);
                        }
                    });
                } else {
                    activity.uiHandler.post(() -> toast(R.string.radar_command_send_fail));
                }
                break;
            case 1:
                // Frames that fail the success check or are not byte arrays are dropped without
                // any message, as are frames the decoder turns into null.
                if (code == RadarBLEManager.LE_SUCCESS && data instanceof byte[]) {
                    Rd03lV2ReportingData report = Rd03lV2CmdUtils.reportingDataRevert((byte[]) data);
                    if (report != null) {
                        activity.uiHandler.post(() -> showReport(report));
                    }
                }
                break;
            // Every mode other than 0, 1 and 2 lands here, so mode 3 and any unexpected value are
            // handled as a reboot result.
            default:
                if (code == RadarBLEManager.LE_SUCCESS) {
                    // The module restarts and drops the link, so the screen closes.
                    activity.uiHandler.post(() -> {
                        toast(R.string.radar_command_send_success);
                        activity.finish();
                    });
                } else {
                    activity.uiHandler.post(() -> toast(R.string.radar_command_send_fail));
                }
                break;
        }
    }

    /**
     * The screen state is checked again because this runs later, from a posted task.
     */
    private void toast(int text) {
        if (!activity.isDestroyedOrFinishing()) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The distance comes in centimetres and shows in metres. The chart keeps one minute of samples:
     * the newest sits at x = 0 and older ones step back by sampleInterval.
     */
    private void showReport(Rd03lV2ReportingData report) {
        Rd03lV2DataActivity activity = this.activity;
        if (activity.isDestroyedOrFinishing()) {
            return;
        }
        // Example: 250 cm becomes 2.5 m. The label is defaultDistanceText with every "0" character
        // replaced by the formatted distance, which has 0.0001 added before formatting.
        float distance = report.targetDistance / 100.0f;
        byte state = report.targetState;
        // States 0 and 1 show the empty-radar image, and states 2 and 3 the moving-target image.
        // Any other state leaves the image as it was.
        if (state == 0 || state == 1) {
            activity.radarImage.setImageResource(R.drawable.radar_no_target_ic);
        } else if (state == 2 || state == 3) {
            activity.radarImage.setImageResource(R.drawable.radar_moving_target_ic);
        }
        activity.binding.distanceLabel.setText(
                activity.defaultDistanceText.replace("0", activity.numberFormat.format(distance + 0.0001F)));
        synchronized (activity) {
            @SuppressWarnings("unchecked")
            ArrayList<Entry> values = activity.distanceValues;
            // Once the list holds more than maxPoints entries, existing entries are reused, so the
            // size stops growing. Each y moves one slot older and every x is rewritten. Example
            // with sampleInterval 1 and four entries: last is 3, and x becomes -3, -2, -1, then 0
            // for the newest.
            if (values.size() > activity.maxPoints) {
                int last = values.size() - 1;
                for (int i = 0; i < last; i++) {
                    Entry entry = values.get(i);
                    entry.setY(values.get(i + 1).getY());
                    entry.setX((i - last) * activity.sampleInterval);
                }
                Entry newest = values.get(last);
                newest.setX(0.0f);
                newest.setY(distance);
            } else {
                // Below the cap, a new entry is appended at x = 0 and each older one is pushed
                // back. Example: the third sample with interval 0.5 gives x = -1.0, -0.5, 0.
                values.add(new Entry(0.0f, distance));
                int last = values.size() - 1;
                for (int i = 0; i < last; i++) {
                    values.get(i).setX((i - last) * activity.sampleInterval);
                }
            }
            // The chart is redrawn while the lock is still held, after all x and y values have
            // been rewritten.
            activity.updateDistanceChart();
        }
    }
}
