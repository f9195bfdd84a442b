/*
 * Accessibility pane title property keyed by its tag id, with a value class supplied by the
 * caller. b passes the view to z_2.m_2, and c passes the view and the CharSequence value.
 */
package app.systemui;

import android.text.TextUtils;
import android.view.View;

import com.quaverel.assistant.R;

import app.systemui.z_2;

public final class PaneTitleProperty extends z_2.b_2 {
    public PaneTitleProperty(Class cls) {
        super(R.id.tag_accessibility_pane_title, cls, 8, 28);
    }

    @Override
    public final Object b(View view) {
        return z_2.m_2.b(view);
    }

    @Override
    public final void c(View view, Object value) {
        z_2.m_2.h(view, (CharSequence) value);
    }

    @Override
    public final boolean f(Object first, Object second) {
        // TextUtils.equals treats two nulls as equal, so a change is reported only when the texts
        // differ, with null against non-null counting as different.
        return !TextUtils.equals((CharSequence) first, (CharSequence) second);
    }
}
