/*
 * Exercises the Rd-01 data screen and its parameter settings screen against a simulated Rd-01
 * module opened from the radar list. The app's own parameter read gets no answer, so tests that
 * need parameters hand the screen Rd01Phone.moduleParams(), and the settings screen is opened
 * through RadarUiTask(1) the way the data screen would open it. Writes are checked in three
 * places: the module's stored values, the screen's row or label, and the toast. The duration and
 * max-gate writes are expected to fail and leave the labels unchanged.
 */
package com.quaverel.radar.rd01;

import static com.quaverel.radar.rd01.Rd01Phone.row;
import static com.quaverel.radar.rd01.Rd01Phone.text;
import static com.quaverel.radar.rd01.Rd01Phone.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the Rd-01 data screen and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class Rd01Test {
    /**
     * A fresh phone per test; its constructor places the Rd-01 module before anything starts.
     */
    private final Rd01Phone phone = new Rd01Phone();

    @After
    public void end() {
        phone.end();
    }

    @Test
    public void listOpensTheScreenAndReportsShowDistanceStateAndGateEnergies() {
        phone.module.engineeringReports(true).placeTarget(230, 1);
        Rd01DataActivity screen = phone.openData();
        // Reports arrive, but nothing is shown while the parameters are unknown (their read is blanked).
        RadarHost.settle(500);
        // The distance label stays empty for as long as radarParams is null.
        assertEquals("", text(screen, R.id.tvDistance));

        // Once parameters are supplied, the next report is drawn; a target placed with state 1
        // shows as moving, not inching.
        screen.radarParams = phone.moduleParams();
        assertTrue(RadarHost.waitFor(() -> text(screen, R.id.tvDistance).equals("230 cm"), 2000));
        assertTrue(screen.movingCheck.isChecked());
        assertFalse(screen.inchingCheck.isChecked());
        assertTrue(screen.energyCheck.isChecked());
        // target at gate 3 (230 / 75): moving energy peaks there, still energy stays at the floor
        assertEquals(Arrays.asList(screen.getString(R.string.radar_motion_target), "10 40 70 100 70 40 10 3 3",
                screen.getString(R.string.radar_motion_sensitivity) + ": 50 50 36 34 32 30 28 26 24"), Screen.texts(screen.motionPanel));
        // Still energy sits at 3 on all nine gates.
        assertEquals("3 3 3 3 3 3 3 3 3", text(screen.staticPanel, R.id.tvEnergy));
        // The report counter only has to have moved past zero.
        assertTrue(Integer.parseInt(text(screen, R.id.tvCount)) > 0);

        // basic reports: state and distance follow, the energy panels keep the last engineering values
        phone.module.engineeringReports(false).placeTarget(300, 2);
        // A target placed with state 2 switches the checks to inching.
        assertTrue(RadarHost.waitFor(() -> text(screen, R.id.tvDistance).equals("300 cm"), 2000));
        assertTrue(screen.inchingCheck.isChecked());
        assertFalse(screen.movingCheck.isChecked());
        assertEquals("10 40 70 100 70 40 10 3 3", text(screen.motionPanel, R.id.tvEnergy));
    }

    @Test
    public void readWithAModuleThatDoesNotAnswerEndsInTheFailureToast() {
        Rd01DataActivity screen = phone.openData();
        // the start-up read times out without a word
        RadarHost.settle(3500);
        // The start-up read fails without any toast; only a read the user starts shows one.
        assertNull(toast());
        screen.findViewById(R.id.tvRead).performClick();
        assertTrue(RadarHost.waitFor(() -> screen.getString(R.string.radar_command_send_fail).equals(toast()), 4000));
        assertNull(screen.radarParams);
        // At least one command of length zero reached the module, which shows the read began with
        // the empty enter-edit frame.
        assertTrue("the enter-edit frame went out empty", phone.module.commands().stream().anyMatch(c -> c.length == 0));
    }

    @Test
    public void settingsOpenedAsRadarUiTaskShowsTheGatesItWasGiven() {
        Rd01ParamSettingsActivity settings = phone.openSettings();
        // Rows are gate label, then motion and static sensitivity; gate 0's static value is 0,
        // while both of gate 8's are 24.
        assertEquals(Arrays.asList("Gate 0", "50", "0"), row(settings, 0));
        assertEquals(Arrays.asList("Gate 8", "24", "24"), row(settings, 8));
        assertEquals("5", text(settings, R.id.tvDuration));
        // Max gate 8 at the 75 cm spacing used in the report test gives 8 × 0.75 = 6.0 on the
        // distance label, and the seek bar's progress is the gate number itself.
        assertEquals("6.0", text(settings, R.id.tvDistance));
        assertEquals(8, ((SeekBar) settings.findViewById(R.id.seekBar)).getProgress());
        // the firmware version comes from the module (FED7 query)
        assertTrue(RadarHost.waitFor(() -> text(settings, R.id.tvVersion).equals("2.0.4"), 2000));
    }

    private static Dialog openGate(Rd01ParamSettingsActivity settings, int gate) {
        // The 700 ms settle clears the tap guard before the row's click area is tapped.
        RadarHost.settle(700);
        ((android.view.ViewGroup) settings.findViewById(R.id.rv)).getChildAt(gate).findViewById(R.id.clickArea).performClick();
        return Screen.topDialog();
    }

    @Test
    public void gateSensitivityWriteChangesTheModuleAndTheRow() {
        Rd01ParamSettingsActivity settings = phone.openSettings();
        Dialog dialog = openGate(settings, 3);
        // The dialog opens with gate 3's current values, 34 and 34, taken from the params the
        // screen was given.
        assertEquals(Arrays.asList("Gate 3", settings.getString(R.string.radar_motion_sensitivity), "34",
                settings.getString(R.string.radar_static_sensitivity), "34"), Screen.texts(dialog.getWindow().getDecorView()).subList(0, 5));
        ((EditText) dialog.findViewById(R.id.et1)).setText("77");
        ((EditText) dialog.findViewById(R.id.et2)).setText("66");
        // Confirming closes the dialog at once while the write goes on in the background, so the
        // row is waited for.
        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(dialog.isShowing());

        assertTrue(RadarHost.waitFor(() -> row(settings, 3).equals(Arrays.asList("Gate 3", "77", "66")), 2000));
        assertEquals(77, phone.module.motionSensitivity[3]);
        assertEquals(66, phone.module.staticSensitivity[3]);
        assertEquals(settings.getString(R.string.radar_command_send_success), toast());
        // The screen's params copy is updated as well as the module.
        assertEquals(77, settings.params.motionSensitivity[3]);
    }

    @Test
    public void aValueOutOf1To100IsRefusedByTheInput() {
        Rd01ParamSettingsActivity settings = phone.openSettings();
        Dialog dialog = openGate(settings, 2);
        EditText motion = dialog.findViewById(R.id.et1);
        EditText still = dialog.findViewById(R.id.et2);
        motion.setText("101");
        // Input outside 1 to 100 does not stand: setting 101 keeps 10, and setting 0 below keeps
        // nothing.
        assertEquals("10", motion.getText().toString());
        still.setText("0");
        assertEquals("", still.getText().toString());
        // an empty field: the dialog stays and nothing is sent
        int sent = phone.module.commands().size();
        // With the static field empty, confirming sends nothing and keeps the dialog open, and
        // gate 2's motion value stays 36.
        dialog.findViewById(R.id.btn1).performClick();
        RadarHost.settle(300);
        assertTrue(dialog.isShowing());
        assertEquals(sent, phone.module.commands().size());
        assertEquals(36, phone.module.motionSensitivity[2]);
    }

    @Test
    public void blankedDurationAndMaxGateWritesEndInTheFailureToastAndKeepTheLabels() {
        Rd01ParamSettingsActivity settings = phone.openSettings();
        settings.findViewById(R.id.llDuration).performClick();
        Dialog dialog = Screen.topDialog();
        EditText time = dialog.findViewById(R.id.etTime);
        assertEquals("5", time.getText().toString());
        // The duration field trims what is typed: 70000 keeps 7000, and the 11-digit paste below
        // keeps 12345.
        time.setText("70000");
        assertEquals("7000", time.getText().toString());
        // a pasted run of digits too long for an int is trimmed the same way
        time.setText("12345678901");
        assertEquals("12345", time.getText().toString());
        time.setText("30");
        dialog.findViewById(R.id.btn1).performClick();
        assertFalse(dialog.isShowing());
        // The duration write fails, and both the label and params keep 5.
        assertTrue(RadarHost.waitFor(() -> settings.getString(R.string.radar_command_send_fail).equals(toast()), 4000));
        assertEquals("5", text(settings, R.id.tvDuration));
        assertEquals(5, settings.params.unmannedDuration);

        // Resetting makes sure the toast checked below comes from the max-gate write, not the
        // earlier duration write.
        org.robolectric.shadows.ShadowToast.reset();
        SeekBar bar = settings.findViewById(R.id.seekBar);
        // setProgress alone sends nothing; the write goes out when onStopTrackingTouch is called,
        // as on the user's release.
        bar.setProgress(4);
        // the user lets the thumb go at gate 4
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(RadarHost.waitFor(() -> settings.getString(R.string.radar_command_send_fail).equals(toast()), 4000));
        // After the failure, the distance stays 6.0 and params keep max gate 8.
        assertEquals("6.0", text(settings, R.id.tvDistance));
        assertEquals(8, settings.params.motionMaxRangeGate);
    }
}
