package app.radar;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import databinding.DualInputDialogBinding;

/**
 * Confirm of the range dialogs: mode 0 range of moving, 1 range of inching. The module takes both
 * ranges and the unmanned waiting time in one command, so the other values go with the new pair;
 * the reply goes to ParamResultCallback 0 (moving row) or 2 (inching row).
 */
public final class RangeConfirmListener implements View.OnClickListener {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;
    public final DualInputDialogBinding dialog;

    public RangeConfirmListener(Rd03eRangingParamSettingsActivity activity, DualInputDialogBinding binding, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = binding;
    }

    @Override
    public void onClick(View view) {
        String startText = dialog.startInput.getText().toString();
        String endText = dialog.endInput.getText().toString();
        if (TextUtils.isEmpty(startText) || TextUtils.isEmpty(endText)) {
            return;
        }
        activity.dialog.dismiss();
        RadarParams params = activity.params;
        if (params == null || activity.connection == null) {
            return;
        }
        if (activity.connection.isDisconnected()) {
            Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        int start = Integer.parseInt(startText);
        int end = Integer.parseInt(endText);
        if (mode == 0) {
            activity.commandSender.sendWithParams(start, end, params.inchingRangeMax, params.inchingRangeMin,
                    params.unmannedTime, new ParamResultCallback(activity, start, end, 0));
        } else {
            activity.commandSender.sendWithParams(params.movingRangeMin, params.movingRangeMax, end, start,
                    params.unmannedTime, new ParamResultCallback(activity, start, end, 2));
        }
    }
}
