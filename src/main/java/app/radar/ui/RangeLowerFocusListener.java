/*
 * Checks a light-on bound field of Rd03eGestureDataActivity once it loses focus, keeping the
 * bounds in order: the first stays below the second, the third strictly between the second and
 * fourth. An accepted value goes to the activity field and to shared preferences; a rejected or
 * empty one is replaced by the last accepted value, with a toast only when rejected.
 */
package app.radar.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;

// Validates the first (variant 0) or third range bound when its field loses focus.
public final class RangeLowerFocusListener implements View.OnFocusChangeListener {
    /**
     * 0 selects the first-bound branch; any other value selects the default, third-bound branch.
     */
    public final int variant;
    public final Rd03eGestureDataActivity activity;

    public RangeLowerFocusListener(Rd03eGestureDataActivity rd03eGestureDataActivity, int variant) {
        this.variant = variant;
        this.activity = rd03eGestureDataActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Default toast text; only the third-bound branch switches it, for values at or below the
        // second bound.
        int messageId = R.string.radar_input_must_be_less_than_right;
        Rd03eGestureDataActivity rd03eGestureDataActivity = this.activity;
        switch (this.variant) {
            case 0: {
                Log.e("Rd03eGestureDataActivity", "onCreate hasFocus1: " + hasFocus);
                if (!hasFocus) {
                    EditText editText = (EditText) view;
                    String text = editText.getText().toString();
                    // Empty text skips parsing and the toast but still falls through to the
                    // restore. Text outside int range makes parseInt throw NumberFormatException,
                    // which nothing here catches.
                    if (!TextUtils.isEmpty(text)) {
                        int parseInt = Integer.parseInt(text);
                        // With lightOnRange2 = 50, 49 is accepted and 50 is rejected.
                        if (parseInt < rd03eGestureDataActivity.lightOnRange2) {
                            rd03eGestureDataActivity.lightOnRange1 = parseInt;
                            // Returning here skips the restore below, so the typed text stays in
                            // the field.
                            rd03eGestureDataActivity.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_1", parseInt).apply();
                            return;
                        }
                        Toast.makeText(rd03eGestureDataActivity, R.string.radar_input_must_be_less_than_right, Toast.LENGTH_SHORT).show();
                    }
                    // Restore the last accepted value
                    editText.setText(String.valueOf(rd03eGestureDataActivity.lightOnRange1));
                }
                return;
            }
            default: {
                Log.e("Rd03eGestureDataActivity", "onCreate hasFocus3: " + hasFocus);
                if (!hasFocus) {
                    EditText editText = (EditText) view;
                    String text = editText.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        int parseInt = Integer.parseInt(text);
                        // With lightOnRange2 = 20 and lightOnRange4 = 60, 20 shows the
                        // greater-than-left toast, 60 keeps the less-than-right one, and 35 is
                        // stored.
                        if (parseInt <= rd03eGestureDataActivity.lightOnRange2) {
                            messageId = R.string.radar_input_must_be_greater_than_left;
                        } else if (parseInt < rd03eGestureDataActivity.lightOnRange4) {
                            rd03eGestureDataActivity.lightOnRange3 = parseInt;
                            rd03eGestureDataActivity.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_3", parseInt).apply();
                            return;
                        }
                        Toast.makeText(rd03eGestureDataActivity, messageId, Toast.LENGTH_SHORT).show();
                    }
                    // Restore the last accepted value
                    editText.setText(String.valueOf(rd03eGestureDataActivity.lightOnRange3));
                }
                return;
            }
        }
    }
}
