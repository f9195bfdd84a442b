/*
 * Views of a two-field dialog: a title, start and end inputs, an error line, and cancel and
 * confirm texts. They are found by id once, right after inflate creates the layout with no parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of the two-input dialog (layout dual_input_dialog). */
public final class DualInputDialogBinding {
    public final LinearLayout root;
    public final TextView titleText;
    public final EditText startInput;
    public final EditText endInput;
    public final TextView errorText;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private DualInputDialogBinding(LinearLayout root) {
        this.root = root;
        this.titleText = root.findViewById(R.id.titleText);
        this.startInput = root.findViewById(R.id.startInput);
        this.endInput = root.findViewById(R.id.endInput);
        this.errorText = root.findViewById(R.id.errorText);
        this.cancelButton = root.findViewById(R.id.cancelButton);
        this.confirmButton = root.findViewById(R.id.confirmButton);
    }

    /**
     * The constructor is private, so this is the only way to get a binding.
     */
    public static DualInputDialogBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dual_input_dialog, null, false);
        // The layout's root must be a LinearLayout or the cast throws ClassCastException.
        return new DualInputDialogBinding((LinearLayout) root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
