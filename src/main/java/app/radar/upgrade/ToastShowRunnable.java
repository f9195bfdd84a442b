/*
 * Shows the held Toast when run. The switch has only a default branch, so every kind value behaves
 * the same.
 */
package app.radar.upgrade;

import android.widget.Toast;

public final class ToastShowRunnable implements Runnable {
    public final int kind;
    public final Toast toast;

    public ToastShowRunnable(Toast toast, int i) {
        this.kind = i;
        this.toast = toast;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            default:
                this.toast.show();
                return;
        }
    }
}
