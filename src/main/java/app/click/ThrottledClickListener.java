/*
 * Wraps a delegate click listener and forwards a click only outside the throttle window; only
 * forwarded clicks move the window.
 */
package app.click;

import android.os.SystemClock;
import android.view.View;

// Ignores clicks that arrive within 800 ms of the last handled one.
public final class ThrottledClickListener implements View.OnClickListener {
    public final View.OnClickListener delegate;
    public long lastClickTime = 0;

    public ThrottledClickListener(View.OnClickListener onClickListener) {
        this.delegate = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        // Dropped clicks don't reset the timer. Example: a handled click that ends at 10000 ms
        // blocks a click at 10500 but lets one at 10800 through.
        if (SystemClock.elapsedRealtime() - this.lastClickTime >= 800) {
            View.OnClickListener onClickListener = this.delegate;
            if (onClickListener != null) {
                onClickListener.onClick(view);
                // The time is taken after the delegate returns, so the window starts when handling
                // ends, and a throwing delegate leaves it unchanged.
                this.lastClickTime = SystemClock.elapsedRealtime();
                return;
            }
            throw new NullPointerException("vocListener == null");
        }
    }
}
