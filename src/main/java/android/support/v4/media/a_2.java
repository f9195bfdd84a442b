package android.support.v4.media;

import android.util.Log;

/** String helpers that the obfuscator outlined from the app's log lines. */
public final class a_2 {

    private a_2() {
    }

    public static StringBuilder c(String text) {
        return new StringBuilder(text);
    }

    /** Appends "actual sep expected" and logs the line under the tag. */
    public static void e(int actual, StringBuilder sb, String sep, int expected, String tag) {
        sb.append(actual);
        sb.append(sep);
        sb.append(expected);
        Log.e(tag, sb.toString());
    }
}
