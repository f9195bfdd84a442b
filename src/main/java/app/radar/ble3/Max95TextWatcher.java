package app.radar.ble3;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

/**
 * Removes the last typed character once the number exceeds 95, also for a pasted run of digits too
 * long for an int. Input that is not a number makes parseDouble throw.
 */
public final class Max95TextWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        int length = editable.length();
        if (length > 0) {
            String number = editable.toString();
            if (Double.parseDouble(number) > 95) {
                editable.delete(length - 1, length);
            }
        }
    }
}
