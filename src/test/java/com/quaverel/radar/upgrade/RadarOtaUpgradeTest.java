/*
 * Drives the radar upgrade screens under Robolectric against an emulated Rd-01 module, from the
 * upgrade screen through the progress screen that sends the firmware. Each test opens the upgrade
 * screen through UpgradeFlow and either picks a local file or takes a version from the official
 * list served by a local UpdateServer. The progress screen then runs to its finish button while
 * the test waits, and checks the bytes the module kept, the state texts, and how many OTA frames
 * carried a given command byte. Every test builds a fresh phone and module, and end() releases the
 * phone and any server the test started.
 */
package com.quaverel.radar.upgrade;

import static com.quaverel.radar.upgrade.UpgradeFlow.count;
import static com.quaverel.radar.upgrade.UpgradeFlow.firmware;
import static com.quaverel.radar.upgrade.UpgradeFlow.show;
import static com.quaverel.radar.upgrade.UpgradeFlow.shown;
import static com.quaverel.radar.upgrade.UpgradeFlow.text;
import static com.quaverel.radar.upgrade.UpgradeFlow.waitForEnd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd01Module;
import com.quaverel.host.update.UpdateServer;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: upgrade of one connected module, from a local file or the official firmware. */
@RunWith(RobolectricTestRunner.class)
public class RadarOtaUpgradeTest {
    private final UpgradeFlow phone = new UpgradeFlow();
    /**
     * Its name is the exact text expected in the result list after a successful upgrade.
     */
    private final Rd01Module module = new Rd01Module("Rd-01_5A17", "C8:2E:18:17:5A:01", -60);
    /**
     * Only the server-backed tests start one, so it stays null elsewhere; end() checks for that.
     */
    private UpdateServer server;

    @After
    public void end() {
        // Runs after every test, failed ones included, so no connection or server outlives its
        // test.
        phone.end();
        if (server != null) server.stop();
    }

    private String s(int id) {
        // Expected texts come from the app's own resources, so the assertions compare against
        // whatever string the screens set.
        return phone.flow.app.getString(id);
    }

    /** Opens the upgrade screen and sends the firmware picked as a local file. */
    private RadarOtaUpgradeProgressActivity upgradeWithFile(byte[] bytes) {
        RadarOtaUpgradeActivity screen = phone.openUpgrade(module);
        screen.findViewById(R.id.btnLocalFirmware).performClick();
        // pickFile returns the intent the upgrade screen started once the picker result arrived;
        // show asserts that intent targets the progress screen before building it.
        return show(RadarOtaUpgradeProgressActivity.class, phone.pickFile(screen, bytes));
    }

    @Test
    public void localFileUpgradesTheModuleAndFinishCloses() {
        RadarOtaUpgradeActivity screen = phone.openUpgrade(module);
        screen.findViewById(R.id.btnLocalFirmware).performClick();
        byte[] bytes = firmware(5000);
        RadarOtaUpgradeProgressActivity progress = show(RadarOtaUpgradeProgressActivity.class, phone.pickFile(screen, bytes));
        // Success and failure tests alike wait for the finish button, which is the only end signal
        // used; it times out after 30 s.
        waitForEnd(progress);
        assertArrayEquals(bytes, module.ota.firmware);
        // A local file needs no download, so the download section stays hidden.
        assertFalse(shown(progress, R.id.layoutDownload));
        assertEquals(s(R.string.radar_send_firmware_success), text(progress, R.id.tvSendState));
        assertEquals(s(R.string.radar_verification_success), text(progress, R.id.tvVerifyState));
        assertEquals(s(R.string.radar_succeed_upgrade_list), text(progress, R.id.tvResultTitle));
        // With one module upgraded, the list's whole text is that module's name.
        assertEquals("Rd-01_5A17", text(progress, R.id.layoutResultList));
        // After a successful upgrade the connection to the module is gone.
        assertFalse(module.isConnected());
        progress.findViewById(R.id.layoutFinish).performClick();
        // Finish closes the progress screen and also the upgrade screen beneath it.
        assertTrue(progress.isFinishing() && screen.isFinishing());
    }

    @Test
    public void officialFirmwareForTheModelDownloadsAndIsSent() throws Exception {
        server = new UpdateServer().start();
        byte[] bytes = firmware(3000);
        server.publishFirmware("Rd-01", "2.1.0", bytes);
        RadarOtaUpgradeActivity screen = phone.openUpgrade(module);
        screen.findViewById(R.id.btnOfficialFirmware).performClick();
        // The upgrade screen starts the official list for a result, passing the model the server
        // published under.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("Rd-01", started.getStringExtra("model"));
        RadarOfficialFirmwareActivity list = show(RadarOfficialFirmwareActivity.class, started);
        TextView[] row = new TextView[1];
        // The list fills from the server in the background, so this polls up to 5 s; the one-slot
        // array lets the lambda hand the found row out.
        assertTrue(RadarHost.waitFor(() -> (row[0] = findText(list, "2.1.0")) != null, 5000));
        row[0].performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not route results by itself, so the list's result code and intent are
        // passed back to the upgrade screen, which then starts the progress screen.
        shadowOf(screen).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        RadarOtaUpgradeProgressActivity progress = show(RadarOtaUpgradeProgressActivity.class, shadowOf(screen).getNextStartedActivity());
        waitForEnd(progress);
        assertEquals(s(R.string.radar_download_firmware_success), text(progress, R.id.tvDownloadState));
        assertEquals(s(R.string.radar_verification_success), text(progress, R.id.tvVerifyState));
        assertArrayEquals(bytes, module.ota.firmware);
        // The request carries the new version (patch, minor, major, as the version answer does).
        assertArrayEquals(new byte[]{0, 1, 2}, module.ota.requestHeader);
        // Confirms the list was read from the server's per-model JSON path.
        assertTrue(server.requests().contains("GET /network-app/firmware/Rd-01.json"));
    }

    @Test
    public void firmwareWithTheWrongMd5IsNotSent() throws Exception {
        server = new UpdateServer().start();
        // The entry keeps the MD5 of the 3000 published bytes, while the server now serves 2999
        // other bytes, so the download finishes but the hash check fails.
        UpdateServer.Firmware entry = server.publishFirmware("Rd-01", "2.1.0", firmware(3000));
        server.replaceFirmwareBytes("Rd-01", "2.1.0", firmware(2999));
        RadarOtaUpgradeActivity screen = phone.openUpgrade(module);
        // Starts the progress screen directly with the url, version and md5 extras it downloads
        // from, skipping the list screens.
        Intent intent = new Intent(screen, RadarOtaUpgradeProgressActivity.class)
                .putExtra("url", entry.url).putExtra("version", entry.version).putExtra("md5", entry.md5);
        RadarOtaUpgradeProgressActivity progress = show(RadarOtaUpgradeProgressActivity.class, intent);
        waitForEnd(progress);
        assertEquals(s(R.string.radar_download_firmware_fail), text(progress, R.id.tvDownloadState));
        assertEquals(s(R.string.radar_upgrade_failed), text(progress, R.id.tvResultTitle));
        // count checks the second byte of each OTA write; no 0x22 frame at all means the upgrade
        // stopped before that command went out.
        assertEquals(0, count(module, 0x22));
        assertNull(module.ota.firmware);
    }

    @Test
    public void aDroppedWindowIsResent() {
        // Set before the upgrade starts, so the module loses the first window it is sent.
        module.ota.dropWindow(1);
        RadarOtaUpgradeProgressActivity progress = upgradeWithFile(firmware(5000));
        waitForEnd(progress);
        assertEquals(s(R.string.radar_verification_success), text(progress, R.id.tvVerifyState));
        // firmware is seeded with its size, so a second firmware(5000) yields the same bytes that
        // were sent.
        assertArrayEquals(firmware(5000), module.ota.firmware);
        // 22 frames (16 + 6), and the first window of 16 once more.
        assertEquals(38, count(module, 0x2F));
    }

    @Test
    public void aFileTheProviderHandsOverInPiecesArrivesWhole() {
        byte[] bytes = firmware(5000);
        RadarOtaUpgradeActivity screen = phone.openUpgrade(module);
        screen.findViewById(R.id.btnLocalFirmware).performClick();
        // A provider streaming from a pipe: each read gives at most 100 bytes.
        RadarOtaUpgradeProgressActivity progress = show(RadarOtaUpgradeProgressActivity.class, phone.pickFile(screen, bytes, () -> new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 100));
            }
        }));
        waitForEnd(progress);
        assertEquals(s(R.string.radar_verification_success), text(progress, R.id.tvVerifyState));
        assertArrayEquals(bytes, module.ota.firmware);
    }

    @Test
    public void aModuleWhoseCrcDoesNotMatchFailsVerification() {
        // Sending still reports success, but the module's CRC no longer matches, so verification
        // fails and the module keeps no firmware.
        module.ota.corruptNextWindow();
        RadarOtaUpgradeProgressActivity progress = upgradeWithFile(firmware(5000));
        waitForEnd(progress);
        assertEquals(s(R.string.radar_send_firmware_success), text(progress, R.id.tvSendState));
        assertEquals(s(R.string.radar_verification_fail), text(progress, R.id.tvVerifyState));
        assertEquals(s(R.string.radar_upgrade_failed), text(progress, R.id.tvResultTitle));
        assertNull(module.ota.firmware);
    }

    /**
     * findViewsWithText matches text that contains the string, ignoring case; the first match is
     * cast to TextView, and null comes back when nothing matches yet, which lets waitFor keep
     * polling.
     */
    private static TextView findText(Activity screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}
