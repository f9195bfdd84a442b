/*
 * Drives the Rd-03L data screen and its settings screen end to end against a simulated module,
 * through the Rd03lPhone helper, which opens the screens from the radar list and records every
 * frame the module receives. Each test first opens the data screen and waits for its start-up
 * read. It then acts as a user would and checks both the labels on screen and the module's own
 * state: gates, delay, report rates in tenths of a hertz, speed and the threshold arrays. After
 * each test the helper closes every screen it opened and ends the flow.
 */
package com.quaverel.radar.rd03l;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import app.radar.ble.BleConnection;

/** Job 8: the Rd-03L data screen and its settings screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class Rd03lTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own helper, module and
     * screens.
     */
    private final Rd03lPhone phone = new Rd03lPhone();

    @After
    public void end() {
        phone.end();
    }

    @Test
    public void listOpensTheScreenWhoseReadShowsTheParamsAndReportsMoveTheDistance() {
        Rd03lDataActivity data = phone.openData();
        assertEquals("Max 5.6 m · min 0 m · unmanned 30 s · status 4.0 Hz · distance 4.0 Hz", Rd03lPhone.text(data, R.id.tvParams));
        assertEquals("the read leaves edit mode", 0xFE, phone.lastCommand());

        // Two successive changes of the distance label are awaited, each within 3 s, so the test
        // shows that reports keep arriving rather than that a single report was drawn once.
        String first = Rd03lPhone.text(data, R.id.tvDistance);
        assertTrue(RadarHost.waitFor(() -> !Rd03lPhone.text(data, R.id.tvDistance).equals(first), 3000));
        String moved = Rd03lPhone.text(data, R.id.tvDistance);
        assertTrue(RadarHost.waitFor(() -> !Rd03lPhone.text(data, R.id.tvDistance).equals(moved), 3000));
        // The format is checked on the second reported value, a number of metres such as "1.8 m".
        assertTrue(moved, moved.matches("[0-9.]+ m"));
        // Reports must also have added points to the list behind the chart, not only changed the
        // label.
        assertFalse(data.entries.isEmpty());

        // The module's delay is changed without the screen knowing, so only a fresh read from the
        // module can turn the shown 30 s into 75 s.
        phone.module.delay = 75;
        Rd03lPhone.click(data.findViewById(R.id.tvRead));
        phone.awaitSuccess();
        assertTrue(Rd03lPhone.text(data, R.id.tvParams).contains("unmanned 75 s"));

        // Dropping the link from the module side must bring up the reconnect message as a toast
        // within 3 s.
        phone.module.dropLink();
        assertTrue(RadarHost.waitFor(() -> data.getString(R.string.radar_le_reconnected_msg).equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void setParamsOpensTheSettingsAndEachGeneralRowWritesTheModuleAndItsLabel() {
        phone.openData();
        Rd03lParamSettingsActivity settings = phone.openSettings();
        // The settings screen opens with the module's values: version 1.0.3 and the same 5.6 m and
        // 30 s that the data screen showed.
        assertEquals("1.0.3", Rd03lPhone.text(settings, R.id.tvVersion));
        assertEquals("5.6", Rd03lPhone.text(settings, R.id.tvMaxDistance));
        assertEquals("30", Rd03lPhone.text(settings, R.id.tvUnmannedDuration));
        Rd03lPhone.click(settings.findViewById(R.id.rowVersion));
        // Tapping the version row starts another screen and passes the version to it as the
        // "version" extra.
        assertEquals("1.0.3", String.valueOf(shadowOf(settings).getNextStartedActivity().getCharSequenceExtra("version")));

        // Distances are typed in metres but stored as gates, at 0.7 m per gate in these writes:
        // 4.2 m becomes gate 6, 1.4 m becomes gate 2 and, later, 3.5 m becomes gate 5.
        phone.enter(settings.findViewById(R.id.rowMaxDistance), "4.2");
        phone.awaitSuccess();
        assertEquals(6, phone.module.maxGate);
        assertEquals("4.2", Rd03lPhone.text(settings, R.id.tvMaxDistance));

        phone.enter(settings.findViewById(R.id.rowMinDistance), "1.4");
        phone.awaitSuccess();
        assertEquals(2, phone.module.minGate);
        assertEquals("1.4", Rd03lPhone.text(settings, R.id.tvMinDistance));

        phone.enter(settings.findViewById(R.id.rowUnmannedDuration), "45");
        phone.awaitSuccess();
        assertEquals(45, phone.module.delay);
        assertEquals("45", Rd03lPhone.text(settings, R.id.tvUnmannedDuration));

        // rb6 writes 3 Hz, which the module holds as 30 tenths of a hertz and the label shows as
        // "3.0".
        phone.pick(R.id.rowStatusFrequency, R.id.rb6);
        phone.awaitSuccess();
        assertEquals(30, phone.module.statusHz10);
        assertEquals("3.0", Rd03lPhone.text(settings, R.id.tvStatusFrequency));

        // 3 Hz is no multiple of 2 Hz: the status frequency follows the distance frequency.
        phone.pick(R.id.rowDistanceFrequency, R.id.rb4);
        phone.awaitSuccess();
        assertEquals(20, phone.module.distanceHz10);
        assertEquals(20, phone.module.statusHz10);
        assertEquals("2.0", Rd03lPhone.text(settings, R.id.tvDistanceFrequency));
        assertEquals("2.0", Rd03lPhone.text(settings, R.id.tvStatusFrequency));

        // The fast radio writes speed 0x0A, and the radio stays checked once the write is
        // acknowledged.
        Rd03lPhone.click(settings.findViewById(R.id.rbFast));
        phone.awaitSuccess();
        assertEquals(0x0A, phone.module.speed);
        assertTrue(((RadioButton) settings.findViewById(R.id.rbFast)).isChecked());

        // Every row resends all six values: a later write keeps what the earlier rows wrote.
        phone.enter(settings.findViewById(R.id.rowMaxDistance), "3.5");
        phone.awaitSuccess();
        // Expected values, in order: gate 5 from 3.5 m, gate 2 from 1.4 m, 45 s, both rates at 20
        // tenths (2 Hz), and the fast speed.
        assertArrayEquals(new int[]{5, 2, 45, 20, 20, 0x0A}, new int[]{phone.module.maxGate, phone.module.minGate,
                phone.module.delay, phone.module.statusHz10, phone.module.distanceHz10, phone.module.speed});
    }

    @Test
    public void gateRowsWriteAThresholdPairAndAnSnrPair() {
        phone.openData();
        phone.openSettings();
        // row(1 + gate) reaches a gate's threshold row. Its dialog takes a pair, which the module
        // stores at index gate and at index 8 + gate, so gate 2 gets thresholds[2] = 44 and
        // thresholds[10] = 33.
        phone.enter(phone.row(1 + 2), "44", "33");
        phone.awaitSuccess();
        assertEquals(44, phone.module.thresholds[2]);
        assertEquals(33, phone.module.thresholds[8 + 2]);
        assertEquals(phone.settings.getString(R.string.rd03l_gate_threshold, 2, 44, 33), ((TextView) phone.row(3)).getText().toString());

        // SNR rows come after the eight threshold rows, so gate 1's SNR row is 1 + 8 + 1 = 10, and
        // its pair lands in snr[1] and snr[9].
        phone.enter(phone.row(1 + 8 + 1), "20", "18");
        phone.awaitSuccess();
        assertEquals(20, phone.module.snr[1]);
        assertEquals(18, phone.module.snr[8 + 1]);
        assertEquals(phone.settings.getString(R.string.rd03l_gate_snr, 1, 20, 18), ((TextView) phone.row(10)).getText().toString());
        // Gates 0, 1 and 3 still hold their start-up thresholds, so the earlier write changed only
        // gate 2.
        assertArrayEquals("the other gates keep their values", new int[]{60, 50, 44, 35}, java.util.Arrays.copyOf(phone.module.thresholds, 4));
    }

    @Test
    public void valuesUnderTheRuleShowTheErrorAndSendNothing() {
        phone.openData();
        Rd03lParamSettingsActivity settings = phone.openSettings();
        // Frames already sent. Every rejected entry below must leave this count unchanged.
        int sent = phone.module.commands().size();

        // A pasted run of digits too long for an int is trimmed to the limit, as typed digits are.
        Rd03lPhone.click(settings.findViewById(R.id.rowUnmannedDuration));
        Dialog duration = Screen.topDialog();
        TextView input = duration.findViewById(R.id.input);
        // The field keeps only two characters, so eleven pasted digits become "99" instead of a
        // number too large for an int.
        input.setText("99999999999");
        assertEquals("99", input.getText().toString());
        duration.dismiss();

        // Each case breaks one rule: 9 s is under the 10 s minimum duration; 9 is under a
        // threshold's minimum of 10; 4 is under an SNR minimum of 5; and a 5.2 m minimum against
        // the 5.6 m maximum leaves 0.4 m, less than the 0.7 m gap required.
        assertError(phone.enter(settings.findViewById(R.id.rowUnmannedDuration), "9"), settings.getString(R.string.radar_min_must_greater_than_or_equal, 10));
        assertError(phone.enter(phone.row(1), "9", "40"), settings.getString(R.string.radar_min_must_greater_than_or_equal, 10));
        assertError(phone.enter(phone.row(9), "30", "4"), settings.getString(R.string.radar_min_must_greater_than_or_equal, 5));
        assertError(phone.enter(settings.findViewById(R.id.rowMinDistance), "5.2"),
                String.format(settings.getString(R.string.radar_detection_distance_max_minus_min_must_greater_than_or_equal_f), 0.7f));
        // The pause gives any frame that was wrongly sent time to reach the module before the
        // count is compared.
        RadarHost.settle(300);
        assertEquals(sent, phone.module.commands().size());
    }

    @Test
    public void onAPhoneWithACommaDecimalMarkTheDistanceDialogOpensWithItsValue() {
        // The default locale is saved and restored in finally, so the German locale does not carry
        // over into later tests in the same JVM.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            phone.openData();
            Rd03lParamSettingsActivity settings = phone.openSettings();
            Rd03lPhone.click(settings.findViewById(R.id.rowMaxDistance));
            // Even where the decimal mark is a comma, the dialog's input holds "5.6" with a dot.
            assertEquals("5.6", ((TextView) Screen.topDialog().findViewById(R.id.input)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Checks that a rejected entry shows the given message in the dialog's error line and keeps
     * the dialog open. It then dismisses the dialog before the next case.
     */
    private static void assertError(Dialog dialog, String text) {
        TextView error = dialog.findViewById(R.id.errorText);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(text, error.getText().toString());
        assertTrue("the dialog stays open", dialog.isShowing());
        dialog.dismiss();
    }

    @Test
    public void aLinkTheModuleEndsWithStatusZeroIsClosedAndShowsTheReconnectMessage() {
        Rd03lDataActivity data = phone.openData();
        // The GATT client is captured before the drop, so the closed check looks at the client
        // that this connection used.
        BluetoothGatt gatt = BleConnection.activeInstance.gatt;
        // A clean end of the link: the phone reports status 0 (GATT_SUCCESS) with state DISCONNECTED.
        phone.module.dropLink(BluetoothGatt.GATT_SUCCESS);
        assertTrue(RadarHost.waitFor(() -> data.getString(R.string.radar_le_reconnected_msg).equals(ShadowToast.getTextOfLatestToast()), 3000));
        // Besides showing the message, the screen must close the GATT client within 3 s.
        assertTrue("the GATT client is closed", RadarHost.waitFor(() -> shadowOf(gatt).isClosed(), 3000));
    }

    @Test
    public void rebootAcknowledgedFinishesTheScreen() {
        Rd03lDataActivity data = phone.openData();
        // The reboot tap must be acknowledged with the success toast before the screen finishes.
        // Its frame, 0xB0, is the last one the module received, and the simulated module then
        // disconnects as it restarts.
        Rd03lPhone.click(data.findViewById(R.id.tvReboot));
        phone.awaitSuccess();
        assertTrue(data.isFinishing());
        assertEquals(0xB0, phone.lastCommand());
        assertTrue("the module restarts", RadarHost.waitFor(() -> !phone.module.isConnected(), 2000));
    }
}
