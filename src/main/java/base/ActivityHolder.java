package base;

import android.app.Activity;

import java.lang.ref.Reference;

/**
 * Holds the start activity so another screen (the language change) can finish it.
 */
public final class ActivityHolder {
    public static Reference<Activity> reference;

    private ActivityHolder() {
    }
}
