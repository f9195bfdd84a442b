/*
 * Makes several radio groups behave as one selection of a distance threshold. The one-element
 * arrays checkedIds and distances are shared state. distances[0] holds the chosen value.
 * checkedIds[0] holds the id last cleared from another group, or -2 after that id comes back.
 */
package app.radar.ble3;

import android.util.Log;
import android.widget.RadioGroup;

public final class ThresholdRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int[] checkedIds;
    public final int[] values;
    public final float[] distances;
    public final RadioGroup[] groups;

    public ThresholdRadioListener(int[] checkedIds, int[] values, float[] distances, RadioGroup[] groups) {
        this.checkedIds = checkedIds;
        this.values = values;
        this.distances = distances;
        this.groups = groups;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int[] checkedIds = this.checkedIds;
        int[] values = this.values;
        float[] distances = this.distances;
        RadioGroup[] groups = this.groups;
        // Ignore the -1 callbacks caused by clearCheck() on the other groups below.
        if (RadioGroup.NO_ID != checkedId) {
            if (checkedIds[0] != checkedId) {
                // values lists the radio ids in order. An id missing from it leaves distances[0]
                // unchanged.
                for (int j = 0; j < values.length; j++) {
                    if (values[j] == checkedId) {
                        // The button at position j stands for (j + 1) * 0.5.
                        distances[0] = (j + 1) * 0.5f;
                        break;
                    }
                }

                Log.e("Rd03lParamSettingsActivity", "checkedValue: " + distances[0]);
                for (RadioGroup dd : groups) {
                    if (dd != group) {
                        if (dd.getCheckedRadioButtonId() != RadioGroup.NO_ID) {
                            // Each cleared group overwrites checkedIds[0], so when several other
                            // groups were checked, the last one in groups wins.
                            checkedIds[0] = dd.getCheckedRadioButtonId();
                            dd.clearCheck();
                        }
                    }
                }
            } else {
                // Receiving the remembered id again resets the marker to -2, so a later check of
                // that id runs the full path.
                checkedIds[0] = -2;
            }
        }
    }
}
