/*
 * Keeps a numeric field at or below 65535 by deleting the last character whenever the parsed value
 * is larger.
 */
package app.radar;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

public final class MaxValueTextWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        int length = editable.length();
        if (length <= 0 || Integer.parseInt(editable.toString()) <= 65535) {
            return;
        }
        // For example, "65536" becomes "6553". Changing the Editable fires the watcher again, so
        // longer text keeps shrinking until it fits.
        editable.delete(length - 1, length);
    }
}
