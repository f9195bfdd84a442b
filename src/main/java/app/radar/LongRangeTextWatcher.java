/*
 * Keeps a typed number within plus or minus 999999999 by deleting the last character once the text
 * exceeds that bound. An empty field or a lone sign is left alone so typing can continue.
 */
package app.radar;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

public final class LongRangeTextWatcher extends BaseTextWatcher {

    @Override
    public void afterTextChanged(Editable editable) {
        int len = editable.length();
        if (len == 0) {
            return;
        }
        String input = editable.toString();
        if (1 == len && ("-".equals(input) || "+".equals(input))) {
            return;
        }
        long value = Long.parseLong(editable.toString());
        if (value > 999999999L || value < -999999999L) {
            editable.delete(len - 1, len);
        }
    }
}
