package com.quaverel.radarsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.RadarModule;
import com.quaverel.radarsdk.rd03.Rd03Cmd;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmd;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Cmd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/** A program using the SDK: Bluetooth on with its permission, a module in range, a manager connected to it. */
public final class SdkCaller {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Codes the caller's LeResult got, in order. */
    public final List<Integer> codes = new CopyOnWriteArrayList<>();
    public final RadarBLEManager manager = new RadarBLEManager();

    public SdkCaller() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        RadarHost.bluetooth(true);
    }

    /** Places the module and connects the manager to what it advertises; waits for the result code. */
    public SdkCaller connect(RadarModule module, RadarBLEManager.ReportingDataDecide decide, int timeoutMs) {
        RadarHost.place(module);
        manager.connect(app, module.getScanResult(), decide, timeoutMs, (code, data) -> codes.add(code));
        RadarHost.waitFor(() -> !codes.isEmpty(), timeoutMs + 500);
        return this;
    }

    /** Collects what an LeResponse gets: codes and data. */
    public static final class Answers implements RadarBLEManager.LeResponse {
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public final List<Object> data = new CopyOnWriteArrayList<>();

        @Override
        public void onLeResponse(int code, Object value) {
            data.add(value == null ? "null" : value);
            codes.add(code);
        }

        public boolean await(long ms) {
            return RadarHost.waitFor(() -> !codes.isEmpty(), ms);
        }
    }

    /** The caller ends: the connected manager stops, the shared command objects go, the modules leave. */
    public static void end() {
        RadarBLEManager connected = RadarBLEManager.getConnectedManager();
        if (connected != null) connected.stop();
        Rd03lV2Cmd.destroySharedInstance();
        Rd03eRangingCmd.destroySharedInstance();
        Rd03Cmd.destroySharedInstance();
        RadarHost.reset();
    }
}
