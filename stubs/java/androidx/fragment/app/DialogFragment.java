// Stand-in for androidx.fragment.app.DialogFragment (library not served here): only the members this app calls, under the names it calls them.
package androidx.fragment.app;

import android.app.Dialog;

/** A fragment shown as the dialog its Z() builds. */
public class DialogFragment extends Fragment {
    Dialog dialog;

    /** onCreateDialog. */
    public Dialog Z() {
        return new Dialog(f());
    }

    /** show(FragmentManager, tag): attaches to the manager's host, builds Z()'s dialog and shows it. */
    public void c0(FragmentManager manager, String tag) {
        this.tag = tag;
        manager.attach(this);
        if (state == FragmentActivity.INITIALIZED) {
            state = FragmentActivity.CREATED;
            v(null);
        }
        dialog = Z();
        if (dialog != null) {
            dialog.show();
        }
    }

    /** dismissInternal(allowStateLoss, fromOnDismiss): dismisses the dialog. */
    public void Y(boolean allowStateLoss, boolean fromOnDismiss) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** dismiss. */
    public void X() {
        Y(false, false);
    }
}
