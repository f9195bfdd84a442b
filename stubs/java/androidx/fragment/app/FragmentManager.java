// Stand-in for androidx.fragment.app.FragmentManager (library not served here): only the members this app calls.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Keeps the host's fragments and brings each to the host's state. */
public class FragmentManager {
    final FragmentActivity host;
    final List<Fragment> fragments = new ArrayList<>();

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    /** Adds the fragment, its view going into the container view; it is brought to the host's state at once. */
    public FragmentManager add(int containerViewId, Fragment fragment, String tag) {
        fragment.containerViewId = containerViewId;
        fragment.tag = tag;
        attach(fragment);
        fragments.add(fragment);
        moveToHostState(fragment);
        return this;
    }

    /** Meaning unknown to the callers (only logged); always false. */
    public boolean q() {
        return false;
    }

    void attach(Fragment fragment) {
        fragment.host = host;
        fragment.s = this;
    }

    void moveAll() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            moveToHostState(fragment);
        }
        if (host.hostState == FragmentActivity.INITIALIZED) {
            fragments.clear();
        }
    }

    void moveToHostState(Fragment fragment) {
        int target = host.hostState;
        while (fragment.state < target) {
            switch (fragment.state) {
                case FragmentActivity.INITIALIZED:
                    fragment.state = FragmentActivity.CREATED;
                    fragment.v(null);
                    createView(fragment);
                    break;
                case FragmentActivity.CREATED:
                    placeView(fragment);
                    fragment.state = FragmentActivity.STARTED;
                    fragment.G();
                    break;
                default:
                    fragment.state = FragmentActivity.RESUMED;
                    fragment.E();
                    break;
            }
        }
        while (fragment.state > target) {
            switch (fragment.state) {
                case FragmentActivity.RESUMED:
                    fragment.state = FragmentActivity.STARTED;
                    fragment.H();
                    break;
                case FragmentActivity.STARTED:
                    fragment.state = FragmentActivity.CREATED;
                    fragment.C();
                    break;
                default:
                    fragment.state = FragmentActivity.INITIALIZED;
                    fragment.x();
                    break;
            }
        }
    }

    private void createView(Fragment fragment) {
        if (fragment.J == null) {
            fragment.J = fragment.A(null);
        }
        ViewGroup container = containerOf(fragment);
        fragment.view = fragment.onCreateView(fragment.J, container, null);
        placeView(fragment);
    }

    /** Puts the fragment's view into its container once the container exists. */
    private void placeView(Fragment fragment) {
        View view = fragment.view;
        if (view == null || view.getParent() != null) {
            return;
        }
        ViewGroup container = containerOf(fragment);
        if (container != null) {
            container.addView(view);
        }
    }

    private ViewGroup containerOf(Fragment fragment) {
        if (fragment.containerViewId == 0) {
            return null;
        }
        View container = host.findViewById(fragment.containerViewId);
        return container instanceof ViewGroup ? (ViewGroup) container : null;
    }
}
