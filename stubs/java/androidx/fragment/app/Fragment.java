// Stand-in for androidx.fragment.app.Fragment (library not served here): only the members this app calls, under the names it calls them.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/** A part of a screen run by its FragmentActivity: v → onCreateView → G → E on the way up, H → C → x down. */
public class Fragment {
    /** Cached layout inflater (filled from A(null)). */
    public LayoutInflater J;
    /** The fragment manager that holds this fragment. */
    public FragmentManager s;
    /** The arguments. */
    public Bundle f_4;

    FragmentActivity host;
    int state = FragmentActivity.INITIALIZED;
    int containerViewId;
    String tag;
    View view;

    /** onCreate. */
    public void v(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onStart. */
    public void G() {
    }

    /** onResume. */
    public void E() {
    }

    /** onPause. */
    public void H() {
    }

    /** onStop. */
    public void C() {
    }

    /** onDestroy. */
    public void x() {
    }

    /** requireActivity. */
    public final FragmentActivity f() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    public Context getContext() {
        return host;
    }

    /** getString. */
    public final String r(int resId) {
        return f().getString(resId);
    }

    public void startActivity(Intent intent) {
        f().startActivity(intent);
    }

    /** startActivity. */
    public void W(Intent intent) {
        startActivity(intent);
    }

    /** onGetLayoutInflater. */
    public LayoutInflater A(Bundle savedInstanceState) {
        return f().getLayoutInflater();
    }

    /** registerForActivityResult, callback first. */
    public final <I, O> ActivityResultLauncher<I> Q(ActivityResultCallback<O> callback, ActivityResultContract<I, O> contract) {
        return f().registerForActivityResult(contract, callback);
    }
}
