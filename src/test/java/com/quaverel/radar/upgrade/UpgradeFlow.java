package com.quaverel.radar.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.RadarModule;
import com.quaverel.host.radar.Rd01Module;
import com.quaverel.radar.RadarFlow;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import app.radar.ble.BleConnection;

/** The upgrade tests' phone: modules in range, the program started, firmware files to pick. */
final class UpgradeFlow {
    final RadarFlow flow = new RadarFlow();

    /** Bluetooth on, and free storage for downloads. */
    UpgradeFlow() {
        RadarHost.bluetooth(true);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** Firmware bytes of the given size (random, fixed per size). */
    static byte[] firmware(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** An Rd-01 module in range, connected from the list, its upgrade screen opened as its settings screen opens it. */
    RadarOtaUpgradeActivity openUpgrade(Rd01Module module) {
        RadarHost.place(module);
        flow.openFromList("Rd-01");
        assertTrue(BleConnection.activeInstance != null);
        Intent intent = new Intent(flow.app, RadarOtaUpgradeActivity.class).putExtra("version", (CharSequence) "0.0.0");
        RadarOtaUpgradeActivity screen = Robolectric.buildActivity(RadarOtaUpgradeActivity.class, intent).setup().get();
        // The module's answer to the version query replaces the version the settings screen passed.
        String version = module.versionMajor + "." + module.versionMinor + "." + module.versionPatch;
        assertTrue("version shown", RadarHost.waitFor(() -> version.equals(text(screen, R.id.statusText)), 3000));
        return screen;
    }

    /** The user picks a file in the document picker the screen opened; it then opens the next screen. */
    Intent pickFile(Activity screen, byte[] bytes) {
        return pickFile(screen, bytes, () -> new ByteArrayInputStream(bytes));
    }

    /** As {@link #pickFile(Activity, byte[])}, with the provider handing over the file as {@code stream} gives it. */
    Intent pickFile(Activity screen, byte[] bytes, Supplier<InputStream> stream) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/fw" + bytes.length);
        shadowOf(flow.app.getContentResolver()).registerInputStreamSupplier(uri, stream);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Shows the started screen of class c. */
    static <T extends Activity> T show(Class<T> c, Intent intent) {
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits (in real and looper time) until the single upgrade screen shows its finish button. */
    static void waitForEnd(RadarOtaUpgradeProgressActivity screen) {
        assertTrue("upgrade ended", RadarHost.waitFor(() -> shown(screen, R.id.layoutFinish), 30000));
    }

    static int count(RadarModule module, int command) {
        return (int) module.otaWrites().stream().filter(f -> f.length > 1 && (f[1] & 0xFF) == command).count();
    }

    void end() {
        flow.end();
    }
}
