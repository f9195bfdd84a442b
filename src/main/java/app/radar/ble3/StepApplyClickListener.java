package app.radar.ble3;

import android.view.View;
import android.widget.Toast;

import app.radar.ble.ParamBottomSheet;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

/**
 * step[0] holds the step chosen in the sheet. The sheet is closed before any check.
 */
public final class StepApplyClickListener implements View.OnClickListener {
    public final Rd03lParamSettingsActivity activity;
    public final ParamBottomSheet sheet;
    public final float[] step;

    public StepApplyClickListener(Rd03lParamSettingsActivity activity, ParamBottomSheet sheet, float[] step) {
        this.activity = activity;
        this.sheet = sheet;
        this.step = step;
    }

    @Override
    public final void onClick(View v) {
        Rd03lParamSettingsActivity activity = this.activity;
        ParamBottomSheet sheet = this.sheet;
        float[] step = this.step;
        sheet.dismiss();
        if (null != activity.params && null != activity.connection) {
            if (activity.connection.isDisconnected()) {
                Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
            } else {
                float newStep = step[0];
                // The distance must stay a multiple of the step
                float statusFrequency = activity.params.statusFrequency % newStep == 0.0f ? activity.params.statusFrequency : newStep;
                // The status frequency is kept only if it is a multiple of the new step. For
                // example, 1.5 with step 0.5 stays 1.5, while 1.2 becomes 0.5. A zero step makes
                // the remainder NaN, so the step itself (0) is sent.
                activity.bleManager.sendGeneralParams(activity.params.maxDistance, activity.params.offset, activity.params.unmannedDuration, statusFrequency, newStep, activity.params.mode, new PairSettingCallback(activity, newStep, statusFrequency));
            }
        }
    }
}
