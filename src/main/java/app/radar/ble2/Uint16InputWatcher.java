package app.radar.ble2;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

public final class Uint16InputWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        // Drops the last character when the value passes 65535, so "65536" becomes "6553". Empty
        // text is left alone. Parsed as a double, so a pasted run of digits too long for an int is
        // trimmed as well.
        int n = editable.length();
        if (n > 0) {
            n--;
            if (Double.parseDouble(editable.toString()) > 65535) {
                editable.delete(n, n + 1);
            }
        }
    }
}
