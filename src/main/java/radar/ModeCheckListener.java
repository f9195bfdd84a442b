/*
 * Reacts to the mode radio group on the radar data screen by opening engineering mode and chaining
 * a follow-up step. Choosing rb1 routes the open result through a RadarConnectionCallback to a
 * mode-1 TargetDataCallback. Any other choice chains a kind-1 EngineeringModeWriter that reports
 * to a mode-1 StatusCallback.
 */
package radar;

import android.widget.RadioGroup;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03d.Rd03dDataActivity;

import app.radar.ui.RadarConnectionCallback;

public final class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final Rd03dDataActivity activity;

    public ModeCheckListener(final Rd03dDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Changes are ignored while the activity has no view binding.
        if (null != activity.binding) {
            if (R.id.rb1 == checkedId) {
                final CommandSender sender = activity.commandSender;
                final TargetDataCallback callback = new TargetDataCallback(activity, 1);
                if (null != sender.writeTarget.gatt) {
                    sender.openEngineeringMode(new RadarConnectionCallback(5, sender, callback));
                }
            } else {
                final CommandSender sender = activity.commandSender;
                final StatusCallback callback = new StatusCallback(activity, 1);
                if (null != sender.writeTarget.gatt) {
                    sender.openEngineeringMode(new EngineeringModeWriter(sender, callback, 1));
                }
            }
        }
    }
}
