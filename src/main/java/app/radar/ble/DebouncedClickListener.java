/*
 * Wraps a click listener so that clicks arriving within 600 ms of the last delivered click are
 * dropped.
 */
package app.radar.ble;

import android.os.SystemClock;
import android.view.View;

public final class DebouncedClickListener implements View.OnClickListener {
    public final View.OnClickListener delegate;
    public long lastClickTime = 0L;

    public DebouncedClickListener(View.OnClickListener onClickListener) {
        this.delegate = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastClickTime;
        if (elapsed < 600) return;
        if (delegate == null) {
            throw new NullPointerException("vocListener == null");
        }
        delegate.onClick(view);
        // The time is taken after the delegate returns, so the window starts when a slow handler
        // finishes; a delegate that throws leaves it unchanged.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
