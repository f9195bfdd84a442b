/*
 * Makes several RadioGroups act as a single choice. When a button is checked, its position in
 * values sets checkedValue[0] to (index + 1) × 0.5, and any other group that has a checked button
 * is cleared. The one-element arrays are state shared with the caller: checkedIds[0] holds the id
 * last cleared from another group, and checkedValue[0] passes the chosen value out.
 */
package app.radar.ble3;

import android.util.Log;
import android.widget.RadioGroup;

public final class RadioGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int[] checkedIds;
    public final int[] values;
    public final float[] checkedValue;
    public final RadioGroup[] groups;

    public RadioGroupCheckListener(int[] checkedIds, int[] values, float[] checkedValue, RadioGroup[] groups) {
        this.checkedIds = checkedIds;
        this.values = values;
        this.checkedValue = checkedValue;
        this.groups = groups;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int[] checkedIds = this.checkedIds;
        int[] values = this.values;
        float[] checkedValue = this.checkedValue;
        RadioGroup[] groups = this.groups;
        // RadioGroup.clearCheck reports NO_ID to a group's listener, and that callback is ignored
        // here.
        if (RadioGroup.NO_ID != checkedId) {
            if (checkedIds[0] == checkedId) {
                // When the incoming id equals the remembered cleared id, the callback is skipped
                // once, and the marker is reset to -2 so it no longer matches NO_ID.
                checkedIds[0] = -2;
                return;
            }
            int position = 0;
            int length = values.length;
            while (true) {
                if (position >= length) {
                    break;
                }
                int value = values[position];
                position++;
                if (value == checkedId) {
                    // position was already incremented, so the first button gives 0.5 and the
                    // third gives 1.5. An id not found in values leaves checkedValue[0] unchanged.
                    checkedValue[0] = position * 0.5f;
                    break;
                }
            }
            Log.e("Rd03lParamSettingsActivity", new StringBuilder("checkedValue: ").append(checkedValue[0]).toString());
            // Only one radio button across all groups stays checked
            for (RadioGroup radioGroup : groups) {
                if (radioGroup != group && RadioGroup.NO_ID != radioGroup.getCheckedRadioButtonId()) {
                    // If more than one other group had a check, the marker keeps only the id from
                    // the last of them.
                    checkedIds[0] = radioGroup.getCheckedRadioButtonId();
                    radioGroup.clearCheck();
                }
            }
        }
    }
}
