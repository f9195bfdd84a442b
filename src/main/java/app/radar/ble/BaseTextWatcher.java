/*
 * Lets a subclass react only to finished edits: the before- and during-edit hooks are final and
 * empty, and afterTextChanged does nothing unless overridden.
 */
package app.radar.ble;

import android.text.Editable;
import android.text.TextWatcher;

public class BaseTextWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
