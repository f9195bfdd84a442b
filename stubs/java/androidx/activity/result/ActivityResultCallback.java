// Stand-in for androidx.activity.result.ActivityResultCallback (served only as an Android archive, which this build does not link): only the members this app calls.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
