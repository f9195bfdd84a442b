// Stand-in for androidx.activity.result.ActivityResultLauncher (served only as an Android archive, which this build does not link): only the members this app calls.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    /** Starts the request; the host delivers the parsed result to the registered callback. */
    public abstract void launch(I input);
}
