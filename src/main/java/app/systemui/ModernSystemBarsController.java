/*
 * Controls light status and navigation bar appearance through the window's WindowInsetsController,
 * and also copies each change onto the decor view's legacy system UI visibility bits while window
 * is non-null. Y handles the navigation bar (appearance bit 16, decor bit 16) and Z the status bar
 * (appearance bit 8, decor bit 8192). A reads the status bar bit back from the controller, not
 * from the decor view.
 */
package app.systemui;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import collection.Container;

public final class ModernSystemBarsController extends androidx.activity.k_2 {
    public final WindowInsetsController insetsController;
    /**
     * Not final and may be null; both setters then skip the decor-view step but still update the
     * insets controller.
     */
    public Window window;

    public ModernSystemBarsController(Window window) {
        super();
        WindowInsetsController windowInsetsController = window.getInsetsController();
        new Container<>();
        this.insetsController = windowInsetsController;
        this.window = window;
    }

    // True when the light status bar appearance is set.
    @Override
    public final boolean A() {
        return (this.insetsController.getSystemBarsAppearance() & 8) != 0;
    }

    // Light navigation bar: legacy decor flag plus the insets controller appearance.
    @Override
    public final void Y(boolean light) {
        if (light) {
            Window window2 = this.window;
            if (window2 != null) {
                View decorView = window2.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            // The second argument is the mask, so only bit 16 changes and other appearance bits
            // stay; the (0, 16) call below clears just that bit.
            this.insetsController.setSystemBarsAppearance(16, 16);
            return;
        }
        Window window3 = this.window;
        if (window3 != null) {
            View decorView2 = window3.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
        }
        this.insetsController.setSystemBarsAppearance(0, 16);
    }

    // Light status bar: legacy decor flag plus the insets controller appearance.
    @Override
    public final void Z(boolean light) {
        if (light) {
            Window window2 = this.window;
            if (window2 != null) {
                View decorView = window2.getDecorView();
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            this.insetsController.setSystemBarsAppearance(8, 8);
            return;
        }
        Window window3 = this.window;
        if (window3 != null) {
            View decorView2 = window3.getDecorView();
            // -8193 is ~8192, so only the light status decor bit is cleared.
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & -8193);
        }
        this.insetsController.setSystemBarsAppearance(0, 8);
    }
}
