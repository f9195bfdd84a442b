// Stand-in for androidx.fragment.app.Fragment (served only as an Android archive, which this build does not link): only the members this app calls.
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

/** A part of a screen run by its FragmentActivity: onCreate → onCreateView → onStart → onResume on the way up, onPause → onStop → onDestroy down. */
public class Fragment {
    /** The fragment manager that holds this fragment. */
    public FragmentManager s;

    FragmentActivity host;
    int state = FragmentActivity.INITIALIZED;
    int containerViewId;
    String tag;
    View view;
    private Bundle arguments;
    private LayoutInflater layoutInflater;

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public final FragmentActivity requireActivity() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    public Context getContext() {
        return host;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final String getString(int resId) {
        return requireActivity().getString(resId);
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    /** The inflater of the host activity, kept once asked for. */
    public final LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = requireActivity().getLayoutInflater();
        }
        return layoutInflater;
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return requireActivity().registerForActivityResult(contract, callback);
    }
}
