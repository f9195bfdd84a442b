/*
 * Caps an integer field at 65535 by trimming the last character when the parsed text exceeds it,
 * so "65536" becomes "6553".
 */
package app.radar.settings;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

/**
 * 最大值限制
 */
public final class MaxValueTextWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        int index = editable.length();
        if (index > 0 && Integer.parseInt(editable.toString()) > 65535) {
            editable.delete(index - 1, index);
        }
    }
}
