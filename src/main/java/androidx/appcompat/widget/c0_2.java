package androidx.appcompat.widget;

/** String helper that the obfuscator outlined from the app's chart label formatters. */
public final class c0_2 {

    private c0_2() {
    }

    public static String g(String prefix, int value) {
        return prefix + value;
    }
}
