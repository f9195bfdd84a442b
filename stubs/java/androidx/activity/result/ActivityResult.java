// Stand-in for androidx.activity.result.ActivityResult (served only as an Android archive, which this build does not link): only the members this app calls.
package androidx.activity.result;

import android.content.Intent;

public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    /** The returned data, may be null. */
    public Intent getData() {
        return data;
    }
}
