/*
 * Runs batch firmware upgrades from the radar list against simulated Rd-01 modules, through the
 * UpgradeFlow helper. The list's batch button opens a selection screen; the chosen modules and a
 * picked firmware file then open a progress screen, which sends the file to each module in turn. A
 * module whose OTA corrupts its next window must fail, while a good module must store the file.
 * The tests check that results are grouped into upgraded and failed sections, in sending order,
 * and that no result of one module is still shown while the next is being sent.
 */
package com.quaverel.radar.upgrade;

import static com.quaverel.radar.upgrade.UpgradeFlow.firmware;
import static com.quaverel.radar.upgrade.UpgradeFlow.show;
import static com.quaverel.radar.upgrade.UpgradeFlow.shown;
import static com.quaverel.radar.upgrade.UpgradeFlow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd01Module;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 14: batch upgrade from the radar list, each module in turn, with each one's result. */
@RunWith(RobolectricTestRunner.class)
public class RadarOtaBatchUpgradeTest {
    /**
     * A new helper for each test; its end() runs after every test.
     */
    private final UpgradeFlow phone = new UpgradeFlow();

    @After
    public void end() {
        phone.end();
    }

    @Test
    public void batchUpgradeOfTwoModulesReportsEachOnesResult() {
        Rd01Module good = (Rd01Module) RadarHost.place(new Rd01Module("Rd-01_5A17", "C8:2E:18:17:5A:01", -60));
        Rd01Module faulty = (Rd01Module) RadarHost.place(new Rd01Module("Rd-01_77B2", "C8:2E:18:B2:77:01", -66));
        // The faulty module corrupts its next transfer window, so its upgrade must end as failed
        // without storing the firmware.
        faulty.ota.corruptNextWindow();
        phone.flow.start();
        phone.flow.waitForRow("Rd-01_5A17");
        phone.flow.waitForRow("Rd-01_77B2");
        // Lets 700 ms pass before tapping the batch button, as it would before a user's later tap.
        RadarHost.settle(700);
        phone.flow.activity.findViewById(R.id.radarContainer).findViewById(R.id.tvBatchUpgrade).performClick();
        RadarOtaBatchUpgradeActivity select = show(RadarOtaBatchUpgradeActivity.class, shadowOf(phone.flow.activity).getNextStartedActivity());

        // Nothing chosen yet: the screen asks for a module.
        select.findViewById(R.id.btnLocalFirmware).performClick();
        assertEquals(phone.flow.app.getString(R.string.radar_require_device_selection), ShadowToast.getTextOfLatestToast());
        ViewGroup devices = select.findViewById(R.id.deviceList);
        assertEquals(2, devices.getChildCount());
        // Both rows are tapped, so both modules are selected.
        devices.getChildAt(0).performClick();
        devices.getChildAt(1).performClick();
        select.findViewById(R.id.btnLocalFirmware).performClick();
        // A 3000-byte firmware; pickFile returns the intent that the selection screen starts with
        // it.
        byte[] bytes = firmware(3000);
        RadarOtaBatchUpgradeProgressActivity progress = show(RadarOtaBatchUpgradeProgressActivity.class, phone.pickFile(select, bytes));

        // While the second module is sent, nothing of the first one's result is shown.
        String verified = phone.flow.app.getString(R.string.radar_verification_success);
        // A one-element array, so the lambda can set the flag. It stays false unless a leftover
        // result is seen.
        boolean[] stale = {false};
        assertTrue("results", RadarHost.waitFor(() -> {
            // Checked only while the second module is being sent and no result is listed yet. A
            // verified text or a visible result layout at that point would be left over from the
            // first module.
            if ("Rd-01_77B2".equals(String.valueOf(progress.getTitle())) && progress.adapter.itemCount == 0) {
                stale[0] |= verified.equals(text(progress, R.id.tvVerifyState)) || shown(progress, R.id.layoutResult);
            }
            return progress.findViewById(R.id.layoutResultList).isShown()
                    && ((ViewGroup) progress.findViewById(R.id.layoutResultList)).getChildCount() == 2;
        }, 40000));
        assertFalse("the second module's rows start fresh", stale[0]);
        assertEquals("the percent follows the transfer", "100%", text(progress, R.id.progressPercent));
        // The good module must hold exactly the bytes sent, and the faulty one none at all.
        assertArrayEquals(bytes, good.ota.firmware);
        assertNull(faulty.ota.firmware);
        // Each section holds one module: the upgraded one first, then the failed one.
        assertEquals(Arrays.asList(Collections.singletonList("Rd-01_5A17"), Collections.singletonList("Rd-01_77B2")), progress.adapter.sections);
        assertArrayEquals(new String[]{"Upgraded", "Upgrade failed"}, progress.decoration.titles);
        assertEquals(Arrays.asList("Rd-01_5A17", "Rd-01_77B2"), Screen.texts(progress.findViewById(R.id.layoutResultList)));
    }

    @Test
    public void aBatchWhereNoModuleSucceedsListsItUnderFailed() {
        Rd01Module faulty = (Rd01Module) RadarHost.place(new Rd01Module("Rd-01_77B2", "C8:2E:18:B2:77:01", -66));
        faulty.ota.corruptNextWindow();
        phone.flow.start();
        phone.flow.waitForRow("Rd-01_77B2");
        RadarHost.settle(700);
        phone.flow.activity.findViewById(R.id.radarContainer).findViewById(R.id.tvBatchUpgrade).performClick();
        RadarOtaBatchUpgradeActivity select = show(RadarOtaBatchUpgradeActivity.class, shadowOf(phone.flow.activity).getNextStartedActivity());
        ((ViewGroup) select.findViewById(R.id.deviceList)).getChildAt(0).performClick();
        select.findViewById(R.id.btnLocalFirmware).performClick();
        RadarOtaBatchUpgradeProgressActivity progress = show(RadarOtaBatchUpgradeProgressActivity.class, phone.pickFile(select, firmware(3000)));

        // Waits up to 40 s for the single result to be listed.
        assertTrue("results", RadarHost.waitFor(() -> ((ViewGroup) progress.findViewById(R.id.layoutResultList)).getChildCount() == 1, 40000));
        // With no module upgraded, the failed section is the only one, and no "Upgraded" title
        // appears.
        assertEquals(Collections.singletonList(Collections.singletonList("Rd-01_77B2")), progress.adapter.sections);
        assertArrayEquals(new String[]{"Upgrade failed"}, progress.decoration.titles);
    }
}
