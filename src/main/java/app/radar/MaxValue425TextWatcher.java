/*
 * Caps a numeric input at 425 by dropping the last typed character when the value goes over. For
 * example, typing 9 after 42 gives 429, which is trimmed back to 42.
 */
package app.radar;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

public final class MaxValue425TextWatcher extends BaseTextWatcher {

    @Override
    public void afterTextChanged(Editable editable) {
        int len = editable.length();
        if (len > 0) {
            int value = Integer.parseInt(editable.toString());
            if (value > 425) {
                editable.delete(len - 1, len);
            }
        }
    }
}
