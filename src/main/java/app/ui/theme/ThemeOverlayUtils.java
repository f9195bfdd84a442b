/*
 * Wraps a context in a ThemedContextWrapper for the materialThemeOverlay read from the given
 * attributes and styles. If none is set, or the context already is a wrapper with that theme, the
 * original context is returned instead. A theme named in the attributes is layered on the new
 * wrapper, with android:theme preferred over the app theme attribute.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.quaverel.assistant.R;

import app.context.ThemedContextWrapper;

public final class ThemeOverlayUtils {
    public static final int[] themeAttrs;
    public static final int[] overlayAttrs;

    static {
        themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
        overlayAttrs = new int[]{R.attr.materialThemeOverlay};
    }

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        boolean needOverlay = false;
        int themeOverlay = a.getResourceId(0, 0);
        a.recycle();
        if (context instanceof ThemedContextWrapper) {
            ThemedContextWrapper themeWrapper = (ThemedContextWrapper) context;
            // True here means the overlay is already in place, so no new wrapper is made.
            if (themeWrapper.themeResId == themeOverlay) {
                needOverlay = true;
            }
        }
        if (themeOverlay != 0 && !needOverlay) {
            ThemedContextWrapper themeWrapper = new ThemedContextWrapper(context, themeOverlay);

            a = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidTheme = a.getResourceId(0, 0);
            int appTheme = a.getResourceId(1, 0);
            a.recycle();

            int resolvedTheme = androidTheme != 0 ? androidTheme : appTheme;

            if (resolvedTheme != 0) {
                // Passing true lets the view's own theme override values the overlay set.
                themeWrapper.getTheme().applyStyle(resolvedTheme, true);
            }
            return themeWrapper;
        }

        return context;
    }
}
