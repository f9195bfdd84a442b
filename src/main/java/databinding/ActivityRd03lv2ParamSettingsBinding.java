/*
 * Wraps the header of the parameter screen: value texts for the general parameters and firmware
 * version, the response-speed radio group, and six tappable rows. ParamClickAction fills the value
 * texts after a successful write and reads versionValue when it opens the upgrade. After a failed
 * write it sets the radio group back to the stored speed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of activity_rd03lv2_param_settings (the header of the parameter list). */
public final class ActivityRd03lv2ParamSettingsBinding {
    public final LinearLayout root;
    public final TextView unmannedTimeValue;
    /**
     * CheckedChangeAction maps checked id rbNormal to speed 10 and any other id to 5.
     */
    public final RadioGroup radioSpeed;
    public final TextView nearestRangeValue;
    public final TextView farthestRangeValue;
    public final TextView statusFrequencyValue;
    public final TextView distanceFrequencyValue;
    public final TextView versionValue;
    /**
     * The rows are typed as plain View, so the layout may use any view type for them.
     */
    public final View buttonOne;
    public final View buttonTwo;
    public final View buttonThree;
    public final View buttonFour;
    public final View buttonFive;
    public final View buttonSix;

    private ActivityRd03lv2ParamSettingsBinding(LinearLayout root) {
        this.root = root;
        this.unmannedTimeValue = root.findViewById(R.id.unmannedTimeValue);
        this.radioSpeed = root.findViewById(R.id.radioSpeed);
        this.nearestRangeValue = root.findViewById(R.id.nearestRangeValue);
        this.farthestRangeValue = root.findViewById(R.id.farthestRangeValue);
        this.statusFrequencyValue = root.findViewById(R.id.statusFrequencyValue);
        this.distanceFrequencyValue = root.findViewById(R.id.distanceFrequencyValue);
        this.versionValue = root.findViewById(R.id.versionValue);
        this.buttonOne = root.findViewById(R.id.buttonOne);
        this.buttonTwo = root.findViewById(R.id.buttonTwo);
        this.buttonThree = root.findViewById(R.id.buttonThree);
        this.buttonFour = root.findViewById(R.id.buttonFour);
        this.buttonFive = root.findViewById(R.id.buttonFive);
        this.buttonSix = root.findViewById(R.id.buttonSix);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ActivityRd03lv2ParamSettingsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root's own layout attributes wait until a container adds it.
        View view = inflater.inflate(R.layout.activity_rd03lv2_param_settings, null, false);
        // The root element must be a LinearLayout or this cast throws.
        return new ActivityRd03lv2ParamSettingsBinding((LinearLayout) view);
    }
}
