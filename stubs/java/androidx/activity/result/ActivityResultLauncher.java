// Stand-in for androidx.activity.result.ActivityResultLauncher (library not served here): only the members this app calls.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    /** Starts the request; the host delivers the parsed result to the registered callback. */
    public abstract void launch(I input);
}
