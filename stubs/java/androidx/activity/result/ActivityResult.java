// Stand-in for androidx.activity.result.ActivityResult (library not served here): only the members this app calls.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    /** The result code. */
    public final int a;
    /** The returned data, may be null. */
    public final Intent b;

    public ActivityResult(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }

    public int getResultCode() {
        return a;
    }

    public Intent getData() {
        return b;
    }
}
