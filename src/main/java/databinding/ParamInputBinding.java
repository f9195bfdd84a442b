/*
 * Views of a four-value input dialog, found by id once. The root is kept as a plain View, unlike
 * most other bindings here, so the layout's top element may be of any type.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of the four-value input dialog (layout radar_param_input). */
public final class ParamInputBinding {
    public final View root;
    public final TextView titleText;
    public final EditText firstInput;
    public final EditText secondInput;
    public final EditText thirdInput;
    public final EditText fourthInput;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private ParamInputBinding(View root) {
        this.root = root;
        this.titleText = root.findViewById(R.id.titleText);
        this.firstInput = root.findViewById(R.id.firstInput);
        this.secondInput = root.findViewById(R.id.secondInput);
        this.thirdInput = root.findViewById(R.id.thirdInput);
        this.fourthInput = root.findViewById(R.id.fourthInput);
        this.cancelButton = root.findViewById(R.id.cancelButton);
        this.confirmButton = root.findViewById(R.id.confirmButton);
    }

    public static ParamInputBinding inflate(LayoutInflater inflater) {
        // The view is inflated without a parent and not attached, so whatever shows the dialog has
        // to add root itself.
        return new ParamInputBinding(inflater.inflate(R.layout.radar_param_input, null, false));
    }
}
