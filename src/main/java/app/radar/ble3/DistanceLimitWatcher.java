/*
 * Deletes the last character of a decimal field when the text becomes a lone point, has more than
 * two decimals, or exceeds 11.2.
 */
package app.radar.ble3;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

public final class DistanceLimitWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        int length = editable.length();
        if (0 != length) {
            String str = editable.toString();
            int indexOfPoint = str.indexOf('.');
            // For "3.456" the point is at index 1 and 5-1-1=3 digits follow it, so the 6 is
            // removed.
            if ((0 == indexOfPoint && 1 == length) || (-1 != indexOfPoint && length - 1 - indexOfPoint > 2)) {
                editable.delete(length - 1, length);
            } else if (Float.parseFloat(str) > 11.2) {
                editable.delete(length - 1, length);
            }
        }
    }
}
