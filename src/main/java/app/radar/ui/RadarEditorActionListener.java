/*
 * Clears the field's focus when the keyboard's Done action fires, so its focus-change listener
 * sees the loss; returning false leaves the event unconsumed for default handling.
 */
package app.radar.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class RadarEditorActionListener implements TextView.OnEditorActionListener {
    public RadarEditorActionListener() {
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Log.e("Rd03eGestureDataActivity", "onEditorAction: " + actionId);
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            textView.clearFocus();
        }
        return false;
    }
}
