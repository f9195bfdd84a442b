// Stand-in for the radio surroundings of the phone on the radar side: the BLE radar modules in range
// (RadarModule) and the phone's Bluetooth switch. Places modules so that the app's BLE scans find
// them (Robolectric's ShadowBluetoothLeScanner) and its connections reach them. Used by tests and by
// the start launcher.
package com.quaverel.host.radar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Entry point for tests: {@link #bluetooth(boolean)}, {@link #place(RadarModule)} (or
 * {@link #start()} for the two default modules), {@link #waitFor} while the modules answer on their
 * own threads, and {@link #reset()} after each test.
 */
public final class RadarHost {
    private static final List<RadarModule> placed = new CopyOnWriteArrayList<>();
    private static final long STEP_MS = 10;

    private RadarHost() {
    }

    /** Bluetooth on, and an Rd-03 (16 gates) and an Rd-01 module in range. Called by the start launcher. */
    public static List<RadarModule> start() {
        bluetooth(true);
        List<RadarModule> modules = new ArrayList<>();
        modules.add(place(new Rd03Module("Rd-03_2F6C", "C8:2E:18:6C:2F:03", -58, 0)));
        modules.add(place(new Rd01Module("Rd-01_91A4", "C8:2E:18:A4:91:01", -71)));
        return modules;
    }

    /**
     * The phone's Bluetooth switch (the adapter's state; no broadcast is sent). The phone has
     * Bluetooth LE either way (the package manager's system features say so).
     */
    public static void bluetooth(boolean on) {
        ShadowPackageManager packages = Shadow.extract(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        packages.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        shadow.setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    /**
     * Puts a module in range: its device gets the module as GATT server, and its advertisement is
     * found by every later scan whose filters match it, and by the scans already running.
     */
    public static RadarModule place(RadarModule module) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        module.attach(adapter);
        ScanResult result = module.getScanResult();
        ShadowBluetoothLeScanner scanner = Shadow.extract(leScanner(adapter));
        scanner.addScanResult(result);
        Handler main = new Handler(Looper.getMainLooper());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && matches(scan.scanFilters(), result)) {
                main.post(() -> callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            }
        }
        placed.add(module);
        return module;
    }

    /** The modules placed since the last {@link #reset()}. */
    public static List<RadarModule> modules() {
        return new ArrayList<>(placed);
    }

    /** The placed module with this name or address, or null. */
    public static RadarModule find(String nameOrAddress) {
        for (RadarModule m : placed) {
            if (m.name.equals(nameOrAddress) || m.address.equalsIgnoreCase(nameOrAddress)) return m;
        }
        return null;
    }

    /** Removes every module and stops their threads. Call after each test. */
    public static void reset() {
        for (RadarModule m : placed) {
            m.shutdown();
        }
        placed.clear();
    }

    /**
     * Lets time pass until {@code condition} holds or {@code timeoutMs} pass: the modules answer on
     * their own threads in real time, and the main looper's clock is moved on by the same amount, so
     * the app's delayed tasks (its 300 ms connect report, its 3 s and 10 s timeouts) run when due.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        ShadowLooper main = Shadow.extract(Looper.getMainLooper());
        long passed = 0;
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) return true;
            if (passed >= timeoutMs) return false;
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            main.idleFor(Duration.ofMillis(STEP_MS));
            passed += STEP_MS;
        }
    }

    /** Lets {@code ms} of time pass (see {@link #waitFor}). */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    private static BluetoothLeScanner leScanner(BluetoothAdapter adapter) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) return scanner;
        // The adapter makes its one scanner only while LE is on; modules are in range either way.
        ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
        int state = adapter.getState();
        shadow.setState(BluetoothAdapter.STATE_ON);
        try {
            return adapter.getBluetoothLeScanner();
        } finally {
            shadow.setState(state);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) {
            if (f.matches(result)) return true;
        }
        return false;
    }
}
