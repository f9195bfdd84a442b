package app.radar.ble3;

import android.view.View;

import app.radar.ble.ConfirmDialogFragment;

/**
 * Click listener that dismisses the ConfirmDialogFragment it was built with, whichever view it is
 * attached to. The action tag passed to the constructor is kept in a public final field but does
 * not change what a click does.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final ConfirmDialogFragment dialog;

    public DialogDismissListener(ConfirmDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Every action value, known or not, makes the same dialog.dismiss() call.
        switch (action) {
            case 0:
            case 1:
            case 2:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
        }
    }
}
