// Stand-in for a library-side text-field helper that ActionClickListener2 drives (case 8, clear text); compile-only: nothing in the app creates one.
package app.widget;

import android.widget.EditText;

public class InputFragment {
    public EditText editText;

    public void updateState() {
    }
}
