// Compile-only skeleton: no issue replaces it (library-side text-field helper that R8 merged into ActionClickListener2 case 8; nothing in the tree creates one).
package app.widget;

import android.widget.EditText;

public class InputFragment {
    public EditText editText;

    public void updateState() {
    }
}
