/*
 * Wraps another click listener and forwards a click only if at least 800 ms have passed since the
 * last forwarded one.
 */
package app.nfc.callbacks;

import android.os.SystemClock;
import android.view.View;

public final class DebouncedClickListener implements View.OnClickListener {
    public long lastClickTime = 0;
    public final View.OnClickListener listener;

    public DebouncedClickListener(View.OnClickListener vocClickListener) {
        this.listener = vocClickListener;
    }

    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 800) {
            return;
        }
        View.OnClickListener onClickListener = this.listener;
        if (onClickListener == null) {
            // A null wrapped listener is detected only on the first accepted click, not at
            // construction.
            throw new NullPointerException("vocListener == null");
        }
        onClickListener.onClick(view);
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}
