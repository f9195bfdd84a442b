/*
 * Light navigation bar control that works only through window flags and the decor view's system UI
 * visibility bits.
 */
package app.systemui;

import android.view.View;
import android.view.Window;

public final class LegacySystemBarsController extends BaseSystemBarsController {
    public LegacySystemBarsController(Window window) {
        super(window);
    }

    // Switches the light navigation bar flag on the decor view.
    @Override
    public final void Y(boolean light) {
        if (light) {
            // Turning light on clears one window flag and adds another before setting decor bit
            // 16. Turning it off only clears bit 16, since -17 is ~16, and leaves both window
            // flags as they are.
            this.window.clearFlags(134217728);
            this.window.addFlags(Integer.MIN_VALUE);
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
        } else {
            View decorView2 = this.window.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
        }
    }
}
