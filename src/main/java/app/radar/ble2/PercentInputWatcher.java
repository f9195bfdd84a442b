package app.radar.ble2;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

public final class PercentInputWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        int n = editable.length();
        if (n > 0) {
            double n2 = Double.parseDouble(editable.toString());
            // Keeps values from 1 to 100. Otherwise the last character is removed, so "101"
            // becomes "10" and "0" becomes empty; a run of digits too long for an int is trimmed too.
            if (n2 <= 100 && n2 >= 1) {
                return;
            }
            editable.delete(--n, n + 1);
        }
    }
}
