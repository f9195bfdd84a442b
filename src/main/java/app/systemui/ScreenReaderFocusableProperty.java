/*
 * Screen-reader-focusable property keyed by its tag id with Boolean values. b passes the view to
 * z_2.m_2, and c passes the view and the cast Boolean.
 */
package app.systemui;

import android.view.View;

import com.quaverel.assistant.R;

import app.systemui.z_2;

public final class ScreenReaderFocusableProperty extends z_2.b_2 {
    public ScreenReaderFocusableProperty() {
        super(R.id.tag_screen_reader_focusable, Boolean.class, 0, 28);
    }

    @Override
    public final Object b(View view) {
        return z_2.m_2.d(view);
    }

    @Override
    public final void c(View view, Object value) {
        z_2.m_2.i(view, (Boolean) value);
    }

    @Override
    public final boolean f(Object first, Object second) {
        // Reports a change when z_2.b_2.a does not hold for the two Booleans.
        return !z_2.b_2.a((Boolean) first, (Boolean) second);
    }
}
