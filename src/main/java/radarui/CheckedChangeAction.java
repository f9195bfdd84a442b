/*
 * Reacts to the response-speed radio group on the parameter screen by writing all general
 * parameters again, with only the speed changed.
 */
package radarui;

import android.widget.RadioGroup;

import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;

/** Response speed: rbNormal writes 10 (normal), rbFast writes 5, with the other general params unchanged. */
public final class CheckedChangeAction implements RadioGroup.OnCheckedChangeListener {

    public final Rd03lV2ParamSettingsActivity activity;
    public final int kind;

    public CheckedChangeAction(Rd03lV2ParamSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Rd03lV2ParamSettingsActivity activity = this.activity;
        if (!ParamClickAction.isConnected(activity)) {
            return;
        }
        // Any checked id other than rbNormal gives fast (5), including -1 when the group is
        // cleared.
        int speed = checkedId == R.id.rbNormal ? 10 : 5;
        Rd03lV2Params params = activity.params;
        // An equal speed returns early, so setting the radio to the stored value never sends a
        // command.
        if (speed == params.responseSpeed) {
            return;
        }
        // params is not changed here; writeGeneral updates it only after the module reports
        // success.
        ParamClickAction.writeGeneral(activity, params.farthestRangeGate, params.nearestRangeGate,
                params.unmannedReportTime, params.statusReportingFrequency, params.distanceReportingFrequency, speed);
    }
}
