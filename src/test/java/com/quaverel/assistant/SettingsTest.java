/*
 * Drives the settings screens in Robolectric against a local update server that is started fresh
 * for each test. It covers the version screen's check and resumable APK download, the language
 * sheet and the restart it causes, the instructions pager, the privacy link, and the Wi-Fi list
 * and companion screens. Each test reaches its screen as a user would: start the main screen,
 * accept the first-run sheet, then follow each started intent. Background work is awaited with
 * waitUntil, which advances the main looper between checks, because results posted to the main
 * thread appear only after such idling.
 */
package com.quaverel.assistant;

import static com.quaverel.assistant.SettingsTestSupport.follow;
import static com.quaverel.assistant.SettingsTestSupport.idleFor;
import static com.quaverel.assistant.SettingsTestSupport.open;
import static com.quaverel.assistant.SettingsTestSupport.openSettings;
import static com.quaverel.assistant.SettingsTestSupport.pause;
import static com.quaverel.assistant.SettingsTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import com.quaverel.host.Screen;
import com.quaverel.host.update.UpdateServer;
import com.quaverel.opensdk.iot.CompanionDeviceActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;

import base.ActivityHolder;
import prefs.PrefsUtils;

/** Job 2, the Settings side: version check and APK download, language, instructions, privacy page, WLAN list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Recreated for each test, so an APK published or a failure set in one test does not carry
     * into the next.
     */
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        // Started before any activity is built, because the version screen begins its check as
        // soon as it opens, with no tap needed.
        server = new UpdateServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> texts(Activity activity) {
        return Screen.texts(activity.getWindow().getDecorView());
    }

    private static VersionActivity openVersionWithUpdate() throws InterruptedException {
        // The check runs off the main thread, so this waits until the new-version block is visible
        // before returning. With no newer APK published, this helper would time out.
        VersionActivity version = open(openSettings(), R.id.rowVersion, VersionActivity.class);
        waitUntil("the new version shows", () -> version.binding.layoutNewVersion.getVisibility() == View.VISIBLE);
        return version;
    }

    /** The phone's free space: 4 GiB. */
    private static void freeSpace() {
        // The three counts are total, free and available blocks for the data directory, each 1 <<
        // 20 = 1,048,576.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    @Test
    public void versionScreenShowsTheNewerVersionOnTheServer() throws Exception {
        // The installed version is 1.0.0, as asserted below, so 1.1.0 counts as newer; the APK
        // bytes themselves are never fetched here.
        server.publishApk("1.1.0", new byte[1000]);
        VersionActivity version = openVersionWithUpdate();
        assertTrue(texts(version).containsAll(Arrays.asList("Current version: 1.0.0", "Latest version: 1.1.0", "Download now")));
    }

    @Test
    public void aVersionWithMoreDigitsInAPartIsNewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Overrides the installed versionName through the package manager shadow, so the screen's
        // current version reads 1.9.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        // 1.10.0 must rank above 1.9.0. Compared part by part as numbers, 10 > 9, whereas as text
        // "10" sorts before "9".
        server.publishApk("1.10.0", new byte[1000]);
        VersionActivity version = openVersionWithUpdate();
        assertTrue(texts(version).containsAll(Arrays.asList("Current version: 1.9.0", "Latest version: 1.10.0", "Download now")));
    }

    @Test
    public void downloadResumesThePartialFileShowsProgressAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[300_000];
        // A fixed seed gives the same 300,000 bytes on every run, so the partial file and the
        // finished download can be compared byte for byte.
        new Random(8).nextBytes(apk);
        server.publishApk("1.1.0", apk);
        freeSpace();
        VersionActivity version = openVersionWithUpdate();
        File dir = new File(version.getCacheDir(), "temp");
        dir.mkdirs();
        // Seeds the first 100,000 bytes as the .download file in the cache's temp folder, so the
        // download has to continue from there rather than start over.
        Files.write(new File(dir, "1.1.0.apk.download").toPath(), Arrays.copyOf(apk, 100_000));

        version.findViewById(R.id.btnDownload).performClick();
        // Checked right after the click, before any looper idling, so the progress still reads 0%.
        assertTrue(texts(version).containsAll(Arrays.asList("Downloading…", "0%")));
        // The installer intent comes last, so its arrival means the transfer and the rename are
        // done. Peeking leaves the intent queued for getNextStartedActivity below.
        waitUntil("the installer is opened", () -> shadowOf(version).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(version).peekNextStartedActivity().getAction()));

        assertTrue(texts(version).containsAll(Arrays.asList("Installing…", "100%")));
        assertEquals(100, version.progress.getProgress());
        // With 100,000 bytes already on disk, the request asks for the rest from offset 100000,
        // which is 200,000 bytes. The joined file must still equal all 300,000 source bytes.
        assertTrue(server.requests().contains("GET /network-app/apk/1.1.0.apk Range: bytes=100000-"));
        File installed = new File(dir, "1.1.0.apk");
        assertArrayEquals(apk, Files.readAllBytes(installed.toPath()));
        // The partial name no longer exists once the download completes, so the finished APK does
        // not sit beside a stale .download file.
        assertFalse(new File(dir, "1.1.0.apk.download").exists());
        Intent install = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a content URI from the app's FileProvider
        // authority, which is why the read-permission grant flag must also be set.
        assertEquals(FileProvider.getUriForFile(version, "com.quaverel.assistant.FileProvider", installed), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theAppsOwnVersionShowsNoUpdate() throws Exception {
        // Publishes the same 1.0.0 the app already has. Because nothing on screen changes, the
        // test waits for the check's executor to shut down instead.
        server.publishApk("1.0.0", new byte[1000]);
        VersionActivity version = open(openSettings(), R.id.rowVersion, VersionActivity.class);
        waitUntil("the check is over", () -> version.executor.isShutdown());
        // Runs whatever the finished check posted to the main thread before the visibility and
        // dialog asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, version.binding.layoutNewVersion.getVisibility());
        assertNull(Screen.topDialog());
    }

    @Test
    public void aServerErrorShowsTheErrorSheet() throws Exception {
        // Only the version info request fails; the sheet shows the status code as its second line.
        server.failWith(UpdateServer.INFO_PATH, 500);
        VersionActivity version = open(openSettings(), R.id.rowVersion, VersionActivity.class);
        waitUntil("the error sheet shows", () -> Screen.topDialog() != null);
        Dialog sheet = Screen.topDialog();
        assertEquals(Arrays.asList("Something went wrong", "HTTP Code: 500", "I got it"), Screen.texts(sheet.getWindow().getDecorView()));
        sheet.findViewById(R.id.btn).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(View.GONE, version.binding.layoutNewVersion.getVisibility());
    }

    @Test
    public void downloadFailuresShowTheirSheets() throws Exception {
        server.publishApk("1.1.0", new byte[1000]);
        // No free space on the phone: the storage sheet, and nothing is written.
        VersionActivity version = openVersionWithUpdate();
        // freeSpace is called only after this first case, so the order of the two halves matters.
        version.findViewById(R.id.btnDownload).performClick();
        waitUntil("the storage sheet shows", () -> Screen.topDialog() != null);
        Dialog sheet = Screen.topDialog();
        assertTrue(Screen.texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList("Download failed", "Not enough storage space for the download.")));
        sheet.findViewById(R.id.btn).performClick();
        assertFalse(new File(version.getCacheDir(), "temp/1.1.0.apk").exists());

        // The server fails the APK itself.
        freeSpace();
        // Now with room on the phone, the APK path itself fails with 503. A second version screen
        // is opened so the check and download start afresh.
        server.failWith("/network-app/apk/1.1.0.apk", 503);
        VersionActivity again = openVersionWithUpdate();
        again.findViewById(R.id.btnDownload).performClick();
        waitUntil("the error sheet shows", () -> Screen.topDialog() != null);
        assertTrue(Screen.texts(Screen.topDialog().getWindow().getDecorView()).contains("HTTP Code: 503"));
    }

    @Test
    public void choosingChineseStoresItAndTheRestartedScreensShowIt() {
        SettingsActivity settings = openSettings();
        Activity main = ActivityHolder.reference.get();
        settings.findViewById(R.id.rowLanguage).performClick();
        Dialog sheet = Screen.topDialog();
        // RadioGroup reports -1 when no button is checked.
        assertEquals("nothing stored, nothing checked", -1, ((RadioGroup) sheet.findViewById(R.id.rg)).getCheckedRadioButtonId());
        sheet.findViewById(R.id.rbZhcn).performClick();
        // Without this pause, the confirm tap would land inside the sheet's 800 ms guard and be
        // ignored.
        pause();
        sheet.findViewById(R.id.btnRight).performClick();

        assertEquals("zh-CN", PrefsUtils.getPreferences(settings).getString("_user_language_", null));
        // The main screen finishes at once. The settings screen finishes only after 800 ms of
        // looper time, which is why the two asserts sit on either side of idleFor.
        assertTrue(main.isFinishing());
        idleFor(Duration.ofMillis(800));
        assertTrue(settings.isFinishing());
        // The relaunched main screen is the intent the settings screen started, so its texts show
        // whether zh-CN took effect.
        MainActivity restarted = follow(settings, MainActivity.class);
        assertTrue(texts(restarted).containsAll(Arrays.asList("雷达", "NFC", "设置")));
        SettingsActivity settingsAgain = open(restarted, R.id.btnSettings, SettingsActivity.class);
        // An exact list, so a missing, extra or reordered row also fails.
        assertEquals(Arrays.asList("设置", "语言", "使用说明", "版本", "隐私政策", "雷达助手"), texts(settingsAgain));

        // The same language again: the sheet closes and nothing restarts.
        while (shadowOf(settingsAgain).getNextStartedActivity() != null) {
            // what the start asked for before (Bluetooth on, permissions) is not this test's
        }
        // The empty loop above drains the intents the restarted screens queued, so the final null
        // check sees only what this second confirm might start.
        settingsAgain.findViewById(R.id.rowLanguage).performClick();
        sheet = Screen.topDialog();
        // The stored zh-CN now preselects its radio button.
        assertEquals(R.id.rbZhcn, ((RadioGroup) sheet.findViewById(R.id.rg)).getCheckedRadioButtonId());
        sheet.findViewById(R.id.btnRight).performClick();
        // A full second passes, so any delayed restart would already have run before the asserts.
        idleFor(Duration.ofSeconds(1));
        assertFalse(sheet.isShowing());
        assertFalse(settingsAgain.isFinishing());
        assertNull(shadowOf(settingsAgain).getNextStartedActivity());
    }

    @Test
    public void instructionsPageThroughAllFourPages() {
        InstructionsActivity instructions = open(openSettings(), R.id.rowInstructions, InstructionsActivity.class);
        // Index page holds the text expected under the label (page + 1) / 4.
        int[] pages = {R.string.instructions_page_1, R.string.instructions_page_2, R.string.instructions_page_3, R.string.instructions_page_4};
        for (int page = 0; page < 4; page++) {
            assertTrue(texts(instructions).containsAll(Arrays.asList((page + 1) + " / 4", instructions.getString(pages[page]))));
            // Right is tapped only three times, so the loop ends on page 4 of 4.
            if (page < 3) {
                instructions.findViewById(R.id.btnRight).performClick();
            }
        }
        // On the last page the right button is hidden but still takes its space, since INVISIBLE
        // is not GONE.
        assertEquals(View.INVISIBLE, instructions.findViewById(R.id.btnRight).getVisibility());
        // Going left from page 4 lands on page 3.
        instructions.findViewById(R.id.btnLeft).performClick();
        assertTrue(texts(instructions).contains("3 / 4"));
    }

    @Test
    public void privacyRowOpensThePolicyPage() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rowPrivacy).performClick();
        // The row starts an ACTION_VIEW intent for the policy's web address instead of opening one
        // of the app's screens.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/app/privacy_agreement.html", intent.getDataString());
    }

    @Test
    public void wlanListAndCompanionScreensStart() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A single scan result, so the sheet lists exactly one network name between its title and
        // its button.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:ff", "[WPA2]", -50, 2412)));
        // Built directly rather than reached from settings; the list appears as a sheet over it.
        Robolectric.buildActivity(WlanListActivity.class).setup();
        Dialog sheet = Screen.topDialog();
        assertEquals(Arrays.asList("Wi-Fi networks", "HomeNet", "I got it"), Screen.texts(sheet.getWindow().getDecorView()));
        sheet.findViewById(R.id.btn).performClick();
        assertFalse(sheet.isShowing());

        // Only the companion screen's heading text is checked.
        CompanionDeviceActivity companion = Robolectric.buildActivity(CompanionDeviceActivity.class).setup().get();
        assertTrue(texts(companion).contains("Device access point"));
    }
}
