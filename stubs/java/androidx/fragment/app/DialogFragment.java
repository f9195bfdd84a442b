// Stand-in for androidx.fragment.app.DialogFragment (served only as an Android archive, which this build does not link): only the members this app calls.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;

/** A fragment shown as the dialog its onCreateDialog builds. */
public class DialogFragment extends Fragment {
    Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireActivity());
    }

    /** Attaches to the manager's host, builds onCreateDialog's dialog and shows it. */
    public void show(FragmentManager manager, String tag) {
        this.tag = tag;
        manager.attach(this);
        if (state == FragmentActivity.INITIALIZED) {
            state = FragmentActivity.CREATED;
            onCreate(null);
        }
        dialog = onCreateDialog(null);
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
