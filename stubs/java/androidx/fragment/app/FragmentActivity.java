// Stand-in for androidx.fragment.app.FragmentActivity (served only as an Android archive, which this build does not link): a fragment host and result launchers, only the members this app calls.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Hosts fragments and runs their lifecycle following its own: created (onCreate, onCreateView),
 * started, resumed, paused, stopped, destroyed. Launchers registered here ask through
 * requestPermissions / startActivityForResult with their own request code, and the results coming
 * back are parsed by the contract and handed to the callback.
 */
public class FragmentActivity extends Activity {

    /** Lifecycle states of the host, also used for its fragments. */
    static final int INITIALIZED = 0;
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    int hostState = INITIALIZED;
    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();
    private int nextRequestCode = 0x1000;

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostState = CREATED;
        fragmentManager.moveAll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        hostState = STARTED;
        fragmentManager.moveAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hostState = RESUMED;
        fragmentManager.moveAll();
    }

    @Override
    protected void onPause() {
        hostState = STARTED;
        fragmentManager.moveAll();
        super.onPause();
    }

    @Override
    protected void onStop() {
        hostState = CREATED;
        fragmentManager.moveAll();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        hostState = INITIALIZED;
        fragmentManager.moveAll();
        super.onDestroy();
    }

    /**
     * Accepts a registration at any lifecycle state, unlike androidx, which throws
     * IllegalStateException once the owner is started.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        Registration<I, O> registration = new Registration<>(nextRequestCode++, contract, callback);
        registrations.put(registration.requestCode, registration);
        return registration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            registration.deliver(resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            Intent data = new Intent()
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                    .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
            registration.deliver(RESULT_OK, data);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** One registered launcher: its request code, contract and callback. */
    private final class Registration<I, O> extends ActivityResultLauncher<I> {
        final int requestCode;
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(int requestCode, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.requestCode = requestCode;
            this.contract = contract;
            this.callback = callback;
        }

        @Override
        public void launch(I input) {
            // A result known in advance reaches the callback inside launch itself; androidx posts
            // it to the main thread, so there it arrives after launch returns.
            O known = contract.getSynchronousResult(FragmentActivity.this, input);
            if (known != null) {
                callback.onActivityResult(known);
                return;
            }
            Intent intent = contract.createIntent(FragmentActivity.this, input);
            if (ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] permissions = intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS);
                requestPermissions(permissions == null ? new String[0] : permissions, requestCode);
            } else {
                startActivityForResult(intent, requestCode);
            }
        }

        /**
         * Hands the result to the callback at once, whatever the host's state; androidx keeps it
         * until the owner is started again.
         */
        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
