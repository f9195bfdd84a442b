// Stand-in for androidx.appcompat.app.AlertController (library not served here): only AlertParams, with the fields this app sets.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertController {
    /** What AlertDialog.Builder collects before a() builds the dialog. */
    public static class AlertParams {
        /** Context. */
        public final Context a;
        /** Title. */
        public CharSequence d;
        /** Positive button text and listener. */
        public CharSequence f;
        public DialogInterface.OnClickListener g;
        /** Negative button text and listener. */
        public CharSequence h;
        public DialogInterface.OnClickListener i;
        /** List items and their click listener. */
        public CharSequence[] k;
        public DialogInterface.OnClickListener m;
        /** Custom content view. */
        public View n;
        /** Single-choice list, with the checked item p. */
        public boolean o;
        public int p = -1;

        public AlertParams(Context context) {
            this.a = context;
        }
    }
}
