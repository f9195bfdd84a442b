/*
 * Writes four strings, in constructor-argument order, into rows abFilter1 to abFilter4 of the
 * parameter settings screen, then shows a success toast. It sets view text and shows a toast, so
 * it is meant to be posted to a UI-thread handler. It makes no check of the activity's state
 * before touching the views.
 */
package app.radar;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

public final class ParamTextUpdater implements Runnable {

    public final Rd03eRangingParamSettingsActivity activity;
    public final String nameText;
    public final String valueText;
    public final String unitText;
    public final String noteText;

    public ParamTextUpdater(Rd03eRangingParamSettingsActivity activity, String first, String second, String third, String fourth) {
        this.activity = activity;
        this.nameText = first;
        this.valueText = second;
        this.unitText = third;
        this.noteText = fourth;
    }

    @Override
    public void run() {
        Rd03eRangingParamSettingsActivity activity = this.activity;
        String nameText = this.nameText;
        String valueText = this.valueText;
        String unitText = this.unitText;
        String noteText = this.noteText;
        activity.binding.abFilter1Item.valueText.setText(nameText);
        activity.binding.abFilter2Item.valueText.setText(valueText);
        activity.binding.abFilter3Item.valueText.setText(unitText);
        activity.binding.abFilter4Item.valueText.setText(noteText);
        Toast.makeText(activity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
    }
}
