/*
 * Inflates the single-input dialog layout and keeps references to its title, input field, error
 * line and two buttons. Callers can then set texts and listeners without looking the views up
 * again.
 */
package app.radar.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of the single-input dialog with an error line (layout distance_input_dialog). */
public final class DistanceInputDialog {
    public final LinearLayout root;
    public final TextView titleText;
    public final EditText input;
    public final TextView errorText;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private DistanceInputDialog(LinearLayout root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, so each field is only as complete
        // as the layout.
        this.titleText = root.findViewById(R.id.titleText);
        this.input = root.findViewById(R.id.input);
        this.errorText = root.findViewById(R.id.errorText);
        this.cancelButton = root.findViewById(R.id.cancelButton);
        this.confirmButton = root.findViewById(R.id.confirmButton);
    }

    public static DistanceInputDialog inflate(LayoutInflater inflater) {
        // The view is inflated with a null parent and stays detached. Its root must be a
        // LinearLayout, or the cast throws.
        View root = inflater.inflate(R.layout.distance_input_dialog, null, false);
        return new DistanceInputDialog((LinearLayout) root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
