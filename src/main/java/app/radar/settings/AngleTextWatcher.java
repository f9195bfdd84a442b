/*
 * Keeps an angle field within 0 to 90 with at most two decimal places by trimming the last
 * character whenever the text breaks a rule.
 */
package app.radar.settings;

import android.text.Editable;

import app.radar.ble.BaseTextWatcher;

/**
 * 范围 0-90，最多两位小数
 */
public final class AngleTextWatcher extends BaseTextWatcher {
    @Override
    public final void afterTextChanged(Editable editable) {
        String text = editable.toString();
        int dot = text.indexOf('.');
        int length = editable.length();
        boolean f;
        // A lone dot is caught before parsing can run, and "12.345" loses its 5.
        if (dot == 0 && 1 == length || -1 != dot && length - 1 - dot > 2 || length > 0 && Float.parseFloat(text) > 90F) {
            f = true;
        } else {
            f = false;
        }
        if (f) {
            editable.delete(length - 1, length);
        }
    }
}
