// Stand-in for androidx.fragment.app.FragmentManager (served only as an Android archive, which this build does not link): only the members this app calls.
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

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Adds the fragment, its view going into the container view; it is brought to the host's state at once. */
    void add(int containerViewId, Fragment fragment, String tag) {
        fragment.containerViewId = containerViewId;
        fragment.tag = tag;
        attach(fragment);
        fragments.add(fragment);
        moveToHostState(fragment);
    }

    /** The host's shouldShowRequestPermissionRationale for the fragment, which the app only logs; always false here. */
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
                    fragment.onCreate(null);
                    createView(fragment);
                    break;
                case FragmentActivity.CREATED:
                    placeView(fragment);
                    fragment.state = FragmentActivity.STARTED;
                    fragment.onStart();
                    break;
                default:
                    fragment.state = FragmentActivity.RESUMED;
                    fragment.onResume();
                    break;
            }
        }
        while (fragment.state > target) {
            switch (fragment.state) {
                case FragmentActivity.RESUMED:
                    fragment.state = FragmentActivity.STARTED;
                    fragment.onPause();
                    break;
                case FragmentActivity.STARTED:
                    fragment.state = FragmentActivity.CREATED;
                    fragment.onStop();
                    break;
                default:
                    fragment.state = FragmentActivity.INITIALIZED;
                    fragment.onDestroy();
                    break;
            }
        }
    }

    private void createView(Fragment fragment) {
        ViewGroup container = containerOf(fragment);
        fragment.view = fragment.onCreateView(fragment.getLayoutInflater(), container, null);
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
