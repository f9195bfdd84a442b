/*
 * Accessibility heading property keyed by its tag id with Boolean values. b passes the view to
 * z_2.m_2, and c passes the view and the cast Boolean.
 */
package app.systemui;

import android.view.View;

import com.quaverel.assistant.R;

import app.systemui.z_2;

public final class HeadingProperty extends z_2.b_2 {
    public HeadingProperty() {
        super(R.id.tag_accessibility_heading, Boolean.class, 0, 28);
    }

    @Override
    public final Object b(View view) {
        return z_2.m_2.c(view);
    }

    @Override
    public final void c(View view, Object value) {
        z_2.m_2.g(view, (Boolean) value);
    }

    @Override
    public final boolean f(Object first, Object second) {
        // Reports a change when z_2.b_2.a does not hold for the two Booleans.
        return !z_2.b_2.a((Boolean) first, (Boolean) second);
    }
}
