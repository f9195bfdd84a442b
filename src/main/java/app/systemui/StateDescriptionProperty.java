/*
 * State description property keyed by its tag id, with a value class supplied by the caller. b
 * passes the view to z_2.o_2, not z_2.m_2, and c passes the view and the CharSequence value.
 */
package app.systemui;

import android.text.TextUtils;
import android.view.View;

import com.quaverel.assistant.R;

import app.systemui.z_2;

public final class StateDescriptionProperty extends z_2.b_2 {
    public StateDescriptionProperty(Class cls) {
        super(R.id.tag_state_description, cls, 64, 30);
    }

    @Override
    public final Object b(View view) {
        return z_2.o_2.a(view);
    }

    @Override
    public final void c(View view, Object value) {
        z_2.o_2.b(view, (CharSequence) value);
    }

    @Override
    public final boolean f(Object first, Object second) {
        // Two nulls count as equal, so a change is reported only when the texts differ, with null
        // against non-null counting as different.
        return !TextUtils.equals((CharSequence) first, (CharSequence) second);
    }
}
