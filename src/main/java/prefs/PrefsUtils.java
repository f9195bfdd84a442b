/*
 * Returns one private SharedPreferences file named after the package plus "_preferences".
 * CommandSender reads the provisioning host and port from it.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
