/*
 * Lists nearby BLE radar devices and runs the scan that feeds them. checkRequirements goes through
 * the prerequisites in order: location permission, location services, Bluetooth permission and
 * Bluetooth on. It prompts for each at most once per fragment and returns after any prompt.
 * startScan checks again, starts BleConnection.Scanner and schedules a ListDispatchTask every
 * second on a shared scheduler; stopScan shuts these down and clears them. onResume starts a scan
 * unless one is running, and onPause stops it. The adapter and result launchers are created in
 * onCreate, and the views are bound in onCreateView.
 */
package com.quaverel.radar;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.radar.ui.RadarActionClickListener;
import app.radar.ui.RadarActivityResultHandler;
import app.radar.ui.RadarClickHandler;
import app.radar.ui.RadarPermissionResultHandler;
import app.radar.ui.ResponseValidator;

import app.radar.ble.BleConnection;
import app.radar.ble.DebouncedClickListener;
import app.radar.ble.ListDispatchTask;

@SuppressLint("MissingPermission")
public class RadarFragment extends Fragment {

    public static final int defaultFlags = 0;
    public TextView searchText;
    public TextView batchUpgradeText;
    public TextView cancelText;
    public View loadingView;
    public ProgressBar progressBar;
    public FragmentActivity activity;
    public Handler handler;
    /**
     * Created in onCreate and set to null in onDestroy; its click listener leads back to this
     * fragment.
     */
    public ScanResultAdapter adapter;
    public BottomSheetDialog bottomSheetDialog;
    public ActivityResultLauncher locationPermissionLauncher;
    public ActivityResultLauncher bluetoothPermissionLauncher;
    public ActivityResultLauncher enableBluetoothLauncher;
    public List<ScanResult> scanResults;
    /**
     * Read from the "column-count" argument. A value of 1 or less gives a vertical list, and a
     * larger value gives a grid with that many columns.
     */
    public int columnCount = 1;
    /**
     * This and the three flags below are one-shot. Once a prompt has been made, later calls skip
     * that check entirely and move on to the next step.
     */
    public boolean locationPermissionRequested = false;
    public boolean bluetoothPermissionRequested = false;
    public boolean locationPromptShown = false;
    public boolean bluetoothEnablePrompted = false;

    @Override
    public void onResume() {
        super.onResume();
        // No new scan is started while BleConnection.Scanner is scanning.
        if (BleConnection.Scanner.scanning) {
            return;
        }
        startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the fragment leaves the foreground, the scanner, scheduler and executor are
        // stopped.
        stopScan();
    }

    /**
     * Each prompt ends the call with return, so a later call has to continue the chain; the set
     * flags make it skip the steps already asked.
     */
    public void checkRequirements() {
        Context context = requireActivity();
        if (!locationPermissionRequested) {
            locationPermissionRequested = true;
            // Up to API 28 either fine or coarse location is enough, and the request asks for
            // both. On API 29 and 30 fine location is required. Above 30 no location permission is
            // asked for here.
            if (Build.VERSION.SDK_INT <= 28) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationPermissionLauncher.launch(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION});
                    return;
                }
            } else if (Build.VERSION.SDK_INT <= 30) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationPermissionLauncher.launch(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
                    return;
                }
            }
        }
        if (!locationPromptShown) {
            locationPromptShown = true;
            LocationManager locationManager = requireActivity().getSystemService(LocationManager.class);
            boolean isLocationEnabled = false;
            // isLocationEnabled exists from API 28. Before that, location counts as on if either
            // the GPS or the network provider is enabled.
            if (Build.VERSION.SDK_INT >= 28) {
                isLocationEnabled = locationManager.isLocationEnabled();
            } else {
                isLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            if (!isLocationEnabled) {
                // Any earlier sheet is dismissed before a new one replaces the field, so only one
                // is shown.
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }

                bottomSheetDialog = new BottomSheetDialog(requireActivity(), R.style.RadarBottomSheetBgNullTheme);
                View view = LayoutInflater.from(requireActivity()).inflate(R.layout.radar_pop_view, null, false);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvMsg = view.findViewById(R.id.tvMsg);
                tvTitle.setText(R.string.not_enable_location_title);
                tvMsg.setText(R.string.radar_not_enable_location);
                TextView tvLeft = (TextView) view.findViewById(R.id.btnLeft);
                tvLeft.setOnClickListener(new RadarClickHandler(this, 2));
                tvLeft.setText(R.string.radar_i_got_it);
                View tvRight = view.findViewById(R.id.btnRight);
                // The right button is hidden, leaving the sheet with a single action.
                tvRight.setVisibility(View.GONE);

                bottomSheetDialog.setContentView(view);
                bottomSheetDialog.show();
                // No scan is attempted while location services are off.
                return;
            }
        }
        if (!bluetoothPermissionRequested) {
            bluetoothPermissionRequested = true;
            // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only above API 30; if
            // either is missing, both are requested together.
            if (Build.VERSION.SDK_INT > 30) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    bluetoothPermissionLauncher.launch(new String[]{android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT});
                    return;
                }
            }
        }
        BluetoothManager bluetoothManager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // getAdapter returns null on hardware without Bluetooth, and then the chain stops without
        // a message.
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothEnablePrompted) {
            bluetoothEnablePrompted = true;
            // Only STATE_ON counts as ready, so a radio that is still turning on also triggers the
            // enable request.
            if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                return;
            }
        }
        // As in onResume(): a scan already running (started on resume) is left to run.
        if (!BleConnection.Scanner.scanning) {
            startScan();
        }
    }

    /**
     * loadingView is inflated once and reused. Hiding detaches it from its parent. Showing
     * attaches it to the window's decor view and fades its alpha from 0 to 1 over 340 ms.
     */
    public void showLoading(boolean isVisible) {
        if (loadingView == null) {
            loadingView = getLayoutInflater().inflate(R.layout.radar_loading, null);
        }
        if (!isVisible) {
            if (loadingView.getParent() != null) {
                ((ViewGroup) (loadingView.getParent())).removeView(loadingView);
            }
            return;
        }
        TextView tv = loadingView.findViewById(R.id.tv);
        tv.setText(R.string.radar_connecting);
        loadingView.clearAnimation();
        ViewGroup decor = (ViewGroup) (requireActivity().getWindow().getDecorView());
        decor.addView(loadingView);
        ObjectAnimator animator = ObjectAnimator.ofFloat(loadingView, "alpha", 0f, 1f);
        animator.setDuration(340);
        animator.start();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void startScan() {
        BluetoothManager bluetoothManager = requireActivity().getSystemService(BluetoothManager.class);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // The same one-shot flag as in checkRequirements, so if that method has already prompted,
        // Bluetooth is not checked again here.
        if (!bluetoothEnablePrompted) {
            bluetoothEnablePrompted = true;
            if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                enableBluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                return;
            }
        }

        // Old results are cleared and the list is redrawn empty before the UI switches to its
        // searching state.
        scanResults = null;
        adapter.results = null;
        adapter.notifyDataSetChanged();
        searchText.setText(R.string.radar_search);
        cancelText.setText(R.string.radar_search_cancel);
        progressBar.setVisibility(View.VISIBLE);
        Context ctx = requireActivity().getApplicationContext();

        // Handed to BleConnection only when the scanner starts with code 0.
        RadarPermissionResultHandler scanCallback = new RadarPermissionResultHandler(this, 0);
        // 0 means the scan started, any other value is an error code
        int code;
        // Failure codes by case: no BLE feature gives 10002, a missing permission gives 10001, and
        // location off gives 10202. Otherwise code is whatever Scanner.start returns.
        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            code = 10002;
        } else {
            ResponseValidator validator = new ResponseValidator(3);
            int sdk = Build.VERSION.SDK_INT;
            // On API 29 this is true if BLUETOOTH, BLUETOOTH_ADMIN or fine location is missing. On
            // API 31 only BLUETOOTH_SCAN or BLUETOOTH_CONNECT matter.
            boolean permissionMissing = (sdk <= 30
                    && (ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED))
                    || (sdk <= 28
                    ? ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    : sdk <= 30
                    ? ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    : ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED);
            if (permissionMissing) {
                code = 10001;
            } else {
                LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                // Before API 28 the GPS or the network provider counts, as in checkRequirements.
                if (sdk >= 28 ? !locationManager.isLocationEnabled() : !(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                    code = 10202;
                } else {
                    // Start runs under Scanner.lock, the same lock stopScan holds, so a start and
                    // a stop cannot interleave.
                    synchronized (BleConnection.Scanner.lock) {
                        code = BleConnection.Scanner.start(ctx.getApplicationContext(), validator);
                    }
                }
            }
            if (code == 0) {
                // On success, the callback is installed and a new single-thread executor and a
                // two-thread scheduler are stored in BleConnection. tickCount is reset to 0 and
                // maxTicks set to 29.
                BleConnection.callback = scanCallback;
                BleConnection.executor = Executors.newSingleThreadExecutor();
                BleConnection.scheduler = Executors.newScheduledThreadPool(2);
                BleConnection.tickCount = 0;
                BleConnection.maxTicks = 29;
                Log.i("RadarBLEManager", "scanDevice: start schedule " + BleConnection.maxTicks);
                ScheduledExecutorService scheduler = BleConnection.scheduler;
                ListDispatchTask task = new ListDispatchTask();
                long period = 1000;
                // The task first runs after 1000 ms and then every 1000 ms until stopScan shuts
                // the scheduler down.
                scheduler.scheduleAtFixedRate(task, period, period, TimeUnit.MILLISECONDS);
            }
        }
        // Any nonzero code returns the UI to its finished state: the search-again text is shown
        // and the progress bar hidden.
        if (code != 0) {
            searchText.setText(R.string.radar_search_finish);
            cancelText.setText(R.string.radar_search_again);
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The null checks let this run when no scan was started. Each shared reference is cleared
     * after shutdownNow, so the next startScan creates fresh executors.
     */
    public void stopScan() {
        synchronized (BleConnection.Scanner.lock) {
            BleConnection.Scanner.stop(false);
        }
        ScheduledExecutorService scheduler = BleConnection.scheduler;
        if (scheduler != null) {
            scheduler.shutdownNow();
            BleConnection.scheduler = null;
        }
        ExecutorService executor = BleConnection.executor;
        if (executor != null) {
            executor.shutdownNow();
            BleConnection.executor = null;
        }
        BleConnection.callback = null;
        searchText.setText(R.string.radar_search_finish);
        cancelText.setText(R.string.radar_search_again);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @SuppressLint({"NotifyDataSetChanged", "MissingPermission"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which is treated like 1 and gives a
            // vertical list.
            columnCount = getArguments().getInt("column-count");
        }
        activity = requireActivity();
        handler = new Handler(Looper.getMainLooper());
        adapter = new ScanResultAdapter();
        // ScanResultAdapter reaches this fragment through the fragment field of this
        // RadarActivityResultHandler when a row is tapped.
        adapter.listener = new RadarActivityResultHandler(this);
        Log.e("RadarFragment", "onCreate: ");

        // AndroidX requires registerForActivityResult to run before the fragment is started, which
        // is why all three launchers are created here.
        ActivityResultContracts.RequestMultiplePermissions permissionRequestContract = new ActivityResultContracts.RequestMultiplePermissions();
        bluetoothPermissionLauncher = registerForActivityResult(permissionRequestContract, new RadarPermissionResultHandler(this, 1));
        ActivityResultContracts.StartActivityForResult enableBluetoothContract = new ActivityResultContracts.StartActivityForResult();
        enableBluetoothLauncher = registerForActivityResult(enableBluetoothContract, new RadarActivityResultHandler(this));
        ActivityResultContracts.RequestMultiplePermissions permissionRequestContract2 = new ActivityResultContracts.RequestMultiplePermissions();
        locationPermissionLauncher = registerForActivityResult(permissionRequestContract2, new RadarPermissionResultHandler(this, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar_list, container, false);
        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        // Uses the column count read in onCreate, so the argument has to be set before the
        // fragment is created.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(columnCount));
        }
        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.pb);
        searchText = view.findViewById(R.id.tvSearch);
        cancelText = view.findViewById(R.id.tvCancel);
        batchUpgradeText = view.findViewById(R.id.tvBatchUpgrade);
        // Both buttons are wrapped in DebouncedClickListener, so quick repeated taps are filtered
        // before they reach the handlers.
        cancelText.setOnClickListener(new DebouncedClickListener(new RadarClickHandler(this, 0)));
        batchUpgradeText.setOnClickListener(new DebouncedClickListener(new RadarActionClickListener(0, this, context)));

        Log.e("RadarFragment", "onCreateView: ");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so nothing posted to this
        // handler runs after destroy.
        handler.removeCallbacksAndMessages(null);
        // A prerequisite sheet still showing goes with the screen, so its window is not leaked.
        if (bottomSheetDialog != null) {
            // The sheet is dismissed here, since it would otherwise outlive the fragment.
            bottomSheetDialog.dismiss();
        }
        activity = null;
        adapter = null;
    }

}
