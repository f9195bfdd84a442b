/*
 * A single process-wide registry that starts and stops DNS-SD discovery. setListening first stops
 * any running discovery, then, when asked to listen, registers a fresh DiscoveryListener. Found
 * and lost service names are queued under a lock, and a sweep task is posted to a one-thread
 * executor for each of them, so sweeps run one at a time in the order posted. Listener codes are 0
 * when discovery starts, the NSD error code when starting fails, and -1 when NsdManager cannot be
 * had or discoverServices throws.
 */
package app.nfc.registry;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import app.click.RadarTaskRunnable;
import app.radar.model.DispatchTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the smart lights on the LAN through DNS-SD ({@link NsdManager}). A light's service name is
 * {@code <prefix>_<MAC>_<IP>_<PORT>}: found names are queued in {@link #pendingDevices} and swept
 * by {@link DispatchTask} 5 (reachability check, address stored under the mac), lost ones are
 * queued in {@link #tagKeys} and swept by {@link RadarTaskRunnable} 3.
 */
public final class DeviceRegistry {
    /**
     * Names the service type in NSD form with its trailing dot; only services registered under
     * this type are reported.
     */
    public static final String SERVICE_TYPE = "_light._udp.";

    public interface DeviceListener {
        void onResult(int code);

        void onDevicesFound(Set<String> macs);

        void onDevicesLost(HashSet<String> macs);
    }

    /**
     * Created on first use inside the synchronized getInstance, so every caller shares one
     * instance.
     */
    private static DeviceRegistry instance;

    /**
     * Both maps are keyed by mac and are read by UdpClient.send to address a light. Being
     * ConcurrentHashMap, they accept reads during writes from other threads but reject null keys
     * and values.
     */
    public final Map<String, String> deviceIps = new ConcurrentHashMap<>();
    public final Map<String, Integer> devicePorts = new ConcurrentHashMap<>();
    /**
     * These two plain collections are guarded by synchronizing on themselves; any code that reads
     * or drains them must hold the same lock.
     */
    public final ArrayList<String> pendingDevices = new ArrayList<>();
    public final HashSet<String> tagKeys = new HashSet<>();
    /**
     * With a single thread, the found and lost sweeps never overlap and run in the order the
     * callbacks posted them.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Marked volatile because NSD callback threads read it while setListening writes it. The
     * callbacks copy it into a local before the null check, so it cannot turn null between the
     * check and the call.
     */
    public volatile DeviceListener listener;
    public NsdManager nsdManager;
    public NsdManager.DiscoveryListener discoveryListener;

    public static synchronized DeviceRegistry getInstance() {
        if (instance == null) {
            instance = new DeviceRegistry();
        }
        return instance;
    }

    /**
     * Synchronized so that two calls cannot interleave their stop and start steps. For example,
     * (ctx, false, l) stops discovery, clears the listener and returns, while (null, true, l)
     * stores l but starts nothing.
     */
    public synchronized void setListening(Context context, boolean on, DeviceListener deviceListener) {
        if (discoveryListener != null) {
            try {
                // NsdManager throws IllegalArgumentException for a listener it does not hold; the
                // exception is logged and the field is cleared anyway, so the next call does not
                // try the stop again.
                nsdManager.stopServiceDiscovery(discoveryListener);
            } catch (RuntimeException e) {
                Log.e("DeviceRegistry", "stopServiceDiscovery: ", e);
            }
            discoveryListener = null;
        }
        // The listener is stored before discovery starts, so the asynchronous onDiscoveryStarted
        // already finds it.
        listener = on ? deviceListener : null;
        if (!on || context == null) {
            return;
        }
        try {
            nsdManager = context.getApplicationContext().getSystemService(NsdManager.class);
        } catch (RuntimeException e) {
            Log.e("DeviceRegistry", "NsdManager: ", e);
            nsdManager = null;
        }
        if (nsdManager == null) {
            if (deviceListener != null) {
                // The -1 goes to the argument, which is the same object as the field whenever
                // listening was asked for.
                deviceListener.onResult(-1);
            }
            return;
        }
        NsdManager.DiscoveryListener discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                DeviceListener l = listener;
                if (l != null) {
                    l.onResult(errorCode);
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                DeviceListener l = listener;
                if (l != null) {
                    l.onResult(0);
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                synchronized (pendingDevices) {
                    pendingDevices.add(serviceInfo.getServiceName());
                }
                executor.execute(new DispatchTask(5, DeviceRegistry.this, listener));
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                synchronized (tagKeys) {
                    tagKeys.add(serviceInfo.getServiceName());
                }
                executor.execute(new RadarTaskRunnable(3, DeviceRegistry.this, listener));
            }
        };
        try {
            // discoveryListener is set only after discoverServices returns without throwing, so a
            // failed start leaves nothing for a later call to stop.
            nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
            discoveryListener = discovery;
        } catch (RuntimeException e) {
            Log.e("DeviceRegistry", "discoverServices: ", e);
            if (deviceListener != null) {
                deviceListener.onResult(-1);
            }
        }
    }
}
