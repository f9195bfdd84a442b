/*
 * Checks the second or fourth light-on bound of Rd03eGestureDataActivity when its field loses
 * focus. The second must lie strictly between the first and third bounds, and the fourth must
 * exceed the third. An accepted value goes to the activity field and to shared preferences;
 * otherwise a toast names the violated side and the field is reset to the last accepted value,
 * which also happens, without a toast, for empty text.
 */
package app.radar.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;

// Validates the second (variant 0) or fourth range bound when its field loses focus.
public final class RangeUpperFocusListener implements View.OnFocusChangeListener {
    /**
     * 0 selects the second-bound branch; any other value selects the default, fourth-bound branch.
     */
    public final int variant;
    public final Rd03eGestureDataActivity activity;

    public RangeUpperFocusListener(Rd03eGestureDataActivity rd03eGestureDataActivity, int variant) {
        this.variant = variant;
        this.activity = rd03eGestureDataActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Default toast text; only the second-bound branch switches it, for values at or above the
        // third bound.
        int messageId = R.string.radar_input_must_be_greater_than_left;
        Rd03eGestureDataActivity rd03eGestureDataActivity = this.activity;
        switch (this.variant) {
            case 0: {
                Log.e("Rd03eGestureDataActivity", "onCreate hasFocus2: " + hasFocus);
                if (!hasFocus) {
                    EditText editText = (EditText) view;
                    String text = editText.getText().toString();
                    // Empty text is not parsed and shows no toast but still gets the stored value
                    // written back; text outside int range makes parseInt throw
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(text)) {
                        int parseInt = Integer.parseInt(text);
                        // With lightOnRange1 = 10 and lightOnRange3 = 40, 10 gets the
                        // greater-than-left toast, 40 the less-than-right one, and 25 is stored.
                        if (parseInt <= rd03eGestureDataActivity.lightOnRange1) {
                            messageId = R.string.radar_input_must_be_greater_than_left;
                        } else if (parseInt >= rd03eGestureDataActivity.lightOnRange3) {
                            messageId = R.string.radar_input_must_be_less_than_right;
                        } else {
                            rd03eGestureDataActivity.lightOnRange2 = parseInt;
                            rd03eGestureDataActivity.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_2", parseInt).apply();
                            return;
                        }
                        Toast.makeText(rd03eGestureDataActivity, messageId, Toast.LENGTH_SHORT).show();
                    }
                    // Restore the last accepted value
                    editText.setText(String.valueOf(rd03eGestureDataActivity.lightOnRange2));
                }
                return;
            }
            default: {
                Log.e("Rd03eGestureDataActivity", "onCreate hasFocus4: " + hasFocus);
                if (!hasFocus) {
                    EditText editText = (EditText) view;
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        int parseInt = Integer.parseInt(text);
                        // With lightOnRange3 = 40, 41 is stored while 40 is rejected; this branch
                        // sets no upper limit.
                        if (parseInt > rd03eGestureDataActivity.lightOnRange3) {
                            rd03eGestureDataActivity.lightOnRange4 = parseInt;
                            rd03eGestureDataActivity.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_4", parseInt).apply();
                            return;
                        }
                        Toast.makeText(rd03eGestureDataActivity, R.string.radar_input_must_be_greater_than_left, Toast.LENGTH_SHORT).show();
                    }
                    // Restore the last accepted value
                    editText.setText(String.valueOf(rd03eGestureDataActivity.lightOnRange4));
                }
                return;
            }
        }
    }
}
