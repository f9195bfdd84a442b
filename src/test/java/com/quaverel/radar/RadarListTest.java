/*
 * Checks the radar list end to end against simulated BLE modules: scanning and its 30-second end,
 * cancel and search again, the Bluetooth-off and location-off paths, an old-API permission path,
 * and connecting to a row. Each test places modules through RadarHost, starts the program through
 * RadarFlow, then waits on the list rows or the header texts. The @After hook destroys the
 * activity and closes any open link, so the static scan flag and active connection start clean in
 * the next test. Taps come after a 700 ms settle so the list's tap guard has passed.
 */
package com.quaverel.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.RadarModule;
import com.quaverel.radar.rd03.Rd03DataActivity;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.radar.ble.BleConnection;

/** Jobs 3 (scan) and 4 (connect): the radar list from the start. */
@RunWith(RobolectricTestRunner.class)
public class RadarListTest {
    /**
     * JUnit builds one instance per test, so each test gets a flow whose constructor has granted
     * permissions and cleared BleConnection's static state.
     */
    private final RadarFlow flow = new RadarFlow();

    @After
    public void end() {
        flow.end();
    }

    private String s(int id) {
        return flow.app.getString(id);
    }

    /**
     * The overlay counts as shown only while it is attached to a parent, so a view that exists but
     * has been removed reads as hidden.
     */
    private boolean loadingShown() {
        View loading = flow.activity.radarFragment.loadingView;
        return loading != null && loading.getParent() != null;
    }

    @Test
    public void listShowsTheModulesAndFinishesAfter30s() {
        RadarHost.start();
        flow.start();
        assertEquals(Arrays.asList(s(R.string.radar_search), s(R.string.radar_search_cancel)), flow.header());
        // Each row's texts are name, address, version and signal, in that order.
        assertEquals(Arrays.asList("Rd-03_2F6C", "C8:2E:18:6C:2F:03", "1.2.7", "RSSI: -58"), Screen.texts(flow.waitForRow("Rd-03")));
        assertEquals(Arrays.asList("Rd-01_91A4", "C8:2E:18:A4:91:01", "2.0.4", "RSSI: -71"), Screen.texts(flow.waitForRow("Rd-01")));

        // Thirty seconds of looper time let the scan run out; the header then has up to 3 s more
        // to flip to finished / search again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(RadarHost.waitFor(() -> flow.header().equals(Arrays.asList(s(R.string.radar_search_finish), s(R.string.radar_search_again))), 3000));
        assertFalse(BleConnection.Scanner.scanning);
        // Both modules stay listed after the scan ends.
        assertEquals(2, flow.rows().size());
    }

    @Test
    public void cancelStopsAndSearchAgainRestarts() {
        RadarHost.start();
        flow.start();
        flow.waitForRow("Rd-03");
        // Settling 700 ms clears the tap guard, so the cancel tap is not swallowed.
        RadarHost.settle(700);
        View cancel = flow.activity.findViewById(R.id.tvCancel);
        cancel.performClick();
        assertEquals(Arrays.asList(s(R.string.radar_search_finish), s(R.string.radar_search_again)), flow.header());
        assertFalse(BleConnection.Scanner.scanning);

        RadarHost.settle(700);
        // The same view toggles: the second tap restarts the scan and the list starts over from
        // empty.
        cancel.performClick();
        assertEquals(Arrays.asList(s(R.string.radar_search), s(R.string.radar_search_cancel)), flow.header());
        assertTrue(BleConnection.Scanner.scanning);
        assertTrue("the list starts empty", flow.rows().isEmpty());
        flow.waitForRow("Rd-01");
    }

    @Test
    public void bluetoothOffEndsFinishedAndTurningItOnScans() {
        RadarHost.start();
        // With Bluetooth off before start, the app asks to enable it through an activity for
        // result and shows the header already finished.
        RadarHost.bluetooth(false);
        flow.start();
        Intent request = shadowOf(flow.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals(Arrays.asList(s(R.string.radar_search_finish), s(R.string.radar_search_again)), flow.header());
        assertFalse(BleConnection.Scanner.scanning);
        // A 1.5 s wait confirms no rows arrive while Bluetooth is off.
        RadarHost.settle(1500);
        assertTrue(flow.rows().isEmpty());

        RadarHost.bluetooth(true);
        // Answering the same request intent with RESULT_OK restarts the scan, so the Rd-03 row
        // appears.
        shadowOf(flow.activity).receiveResult(request, Activity.RESULT_OK, null);
        flow.waitForRow("Rd-03");
    }

    @Test
    public void locationOffShowsTheSheetAndIGotItWalksOnToTheScan() {
        RadarHost.start();
        LocationManager location = flow.app.getSystemService(LocationManager.class);
        // With location off at start, a sheet explains it and the header is already in the
        // finished state.
        shadowOf(location).setLocationEnabled(false);
        flow.start();
        Dialog sheet = Screen.topDialog();
        assertTrue(Screen.texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList(s(R.string.not_enable_location_title), s(R.string.radar_not_enable_location))));
        assertEquals(Arrays.asList(s(R.string.radar_search_finish), s(R.string.radar_search_again)), flow.header());

        // Location is turned back on before the tap, so the chain walks on from the sheet to the
        // scan.
        shadowOf(location).setLocationEnabled(true);
        sheet.findViewById(R.id.btnLeft).performClick();
        assertFalse(sheet.isShowing());
        flow.waitForRow("Rd-03");
    }

    /** A phone before API 28 with only network location on: location refused, explained, then granted. */
    @Test
    public void anOldPhoneExplainsARefusedLocationAndScansWithNetworkLocation() {
        // The real SDK level is restored in finally, so a failed assertion cannot leave it at 27
        // for later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            RadarHost.start();
            // Fine location is denied while the older Bluetooth permissions are granted, matching
            // what an API 27 phone is asked for.
            shadowOf(flow.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(flow.app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
            LocationManager location = flow.app.getSystemService(LocationManager.class);
            // Only the network provider is on; the test expects that to count as location enabled,
            // so no location sheet follows once permission is given.
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            flow.start();
            ShadowActivity.PermissionsRequest request = shadowOf(flow.activity).getLastRequestedPermission();
            // Two results are passed, both denied, which leads to the sheet explaining the refused
            // location.
            flow.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            Dialog sheet = Screen.topDialog();
            assertEquals(Arrays.asList(s(R.string.radar_permission_not_granted_title), s(R.string.radar_not_granted_location_permission)),
                    Screen.texts(sheet.getWindow().getDecorView()).subList(0, 2));

            // Permission is granted before the sheet's left button is tapped, so the check run
            // after the tap passes and the scan starts.
            shadowOf(flow.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            sheet.findViewById(R.id.btnLeft).performClick();
            assertNull("location counts as on", Screen.topDialog());
            flow.waitForRow("Rd-03");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void tapOnRd03ConnectsAndOpensItsScreen() {
        // The Rd-03 row is tapped and this module is then asserted connected, so the first placed
        // module has to be the Rd-03 one.
        RadarModule module = RadarHost.start().get(0);
        flow.start();
        flow.tap("Rd-03");
        assertTrue("loading overlay", loadingShown());
        // Scanning stops as soon as the connection attempt begins.
        assertFalse("scan stopped", BleConnection.Scanner.scanning);
        assertTrue(RadarHost.waitFor(() -> shadowOf(flow.activity).peekNextStartedActivity() != null, 5000));
        assertEquals(Rd03DataActivity.class.getName(), shadowOf(flow.activity).getNextStartedActivity().getComponent().getClassName());
        // By the time the data screen has been started, the overlay is gone.
        assertFalse(loadingShown());
        assertTrue(module.isConnected());
        assertTrue(module.notificationEnabled(RadarModule.CHAR_NOTIFY));
        // The OTA descriptor is written once the first write is answered (a phone takes one at a time).
        assertTrue(module.notificationEnabled(RadarModule.CHAR_OTA_NOTIFY));
        assertNotNull(BleConnection.activeInstance);

        // One link at a time: another module is refused (-1) and only the overlay goes.
        flow.tap("Rd-01");
        assertTrue(RadarHost.waitFor(() -> !loadingShown(), 2000));
        // getNextStartedActivity already consumed the Rd-03 screen above, so null here means
        // nothing new was started for Rd-01.
        assertNull(shadowOf(flow.activity).getNextStartedActivity());
    }

    @Test
    public void silentModuleEndsInTimeoutAndHidesTheOverlay() {
        RadarHost.bluetooth(true);
        // The module is placed with neverAnswerConnection, so the connect attempt can only end by
        // timing out.
        RadarModule silent = RadarHost.place(new RadarModule("Rd-03_0BAD", "C8:2E:18:AD:0B:03", -60, 1, 2, 7, 0).neverAnswerConnection());
        flow.start();
        flow.tap("Rd-03");
        // 300 ms after the tap, the overlay is still up while the attempt waits.
        RadarHost.settle(300);
        assertTrue("connecting", loadingShown());
        // Ten seconds of looper time pass the connect timeout; the test then looks for the
        // fragment's log line with result code 10011.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(loadingShown());
        assertTrue(ShadowLog.getLogsForTag("RadarFragment").stream().anyMatch(l -> l.msg.equals("connectResult: 10011")));
        assertNull(shadowOf(flow.activity).getNextStartedActivity());
        assertFalse(silent.isConnected());
        // A failed connect leaves no active connection and no started screen behind.
        assertNull(BleConnection.activeInstance);
    }
}
