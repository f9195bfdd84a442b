package app.radar.ble3;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

/**
 * Removes the last typed character once the number exceeds 63, also for a pasted run of digits too
 * long for an int. Input that is not a number makes parseDouble throw.
 */
public final class Max63TextWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        int length = editable.length();
        if (length > 0) {
            String number = editable.toString();
            if (Double.parseDouble(number) > 63) {
                editable.delete(length - 1, length);
            }
        }
    }
}
