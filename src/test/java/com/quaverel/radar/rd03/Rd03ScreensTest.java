/*
 * Tests the Rd-03 data screen and its settings screen against a simulated Rd-03 module, with
 * Rd03Phone opening the screens from the radar list. Live-report tests first read parameters
 * through readParams, which restarts the data screen so it reads again. Settings tests open
 * through RadarActivityTask(1) with those read values. Writes are checked against the module's
 * stored parameters, the row texts and the toast, and a dropped link is checked to block writes.
 * Going by the assertions, gate flag 0 gives a 16-gate setup and flag 1 an 8-gate one.
 */
package com.quaverel.radar.rd03;

import static com.quaverel.radar.rd03.Rd03Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03Module;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the Rd-03 data screen and its parameter settings screen, with an Rd-03 module in range. */
@RunWith(RobolectricTestRunner.class)
public class Rd03ScreensTest {
    /**
     * A new phone per test; nothing is placed until a test opens a screen.
     */
    private final Rd03Phone phone = new Rd03Phone();

    @After
    public void end() {
        phone.end();
    }

    private int icon(Rd03DataActivity activity) {
        // The state is checked by the drawable resource the icon was created from, not by its
        // pixels.
        return shadowOf(activity.stateIcon.getDrawable()).getCreatedFromResId();
    }

    /** Taps the gate's row, types both thresholds, confirms, and waits for the row to show them. */
    private void writeGate(Rd03ParamSettingsActivity settings, int gate, String trigger, String maintain) {
        // Tapping the row itself opens the dialog, with trigger in et1 and maintain in et2.
        settings.binding.gateList.getChildAt(gate).performClick();
        Dialog dialog = Screen.topDialog();
        ((EditText) dialog.findViewById(R.id.et1)).setText(trigger);
        ((EditText) dialog.findViewById(R.id.et2)).setText(maintain);
        dialog.findViewById(R.id.btn1).performClick();
        // Rows show each threshold with one decimal, so a typed 45 is awaited as 45.0.
        assertTrue(RadarHost.waitFor(() -> Screen.texts(settings.binding.gateList.getChildAt(gate))
                .equals(Arrays.asList("Gate " + gate, trigger + ".0", maintain + ".0")), 3000));
    }

    @Test
    public void live16GateReportsShowDistanceAndState() {
        Rd03DataActivity activity = phone.readParams(0);
        // With gate flag 0, the read returns max gate 12 and unmanned duration 10.
        assertEquals("12", text(activity.binding.tvMaxGate));
        assertEquals("10", text(activity.binding.tvUnmannedDuration));
        phone.module.placeTarget(210, 0);
        // A target at 210 cm shows as 2.1 m, and state 0 draws the moving icon.
        assertTrue(RadarHost.waitFor(() -> text(activity.binding.tvDistance).equals("2.1 m"), 3000));
        assertEquals(R.drawable.radar_moving_target_ic, icon(activity));
        // The chart's first data set has one point per gate, 16 here.
        assertEquals(16, activity.distanceChart.getData().getDataSetByIndex(0).getValues().size());

        // With no target, the distance label empties and the no-target icon shows.
        phone.module.removeTarget();
        assertTrue(RadarHost.waitFor(() -> text(activity.binding.tvDistance).isEmpty(), 3000));
        assertEquals(R.drawable.radar_no_target_ic, icon(activity));
    }

    @Test
    public void live8GateTextReportsShowDistanceAndState() {
        Rd03DataActivity activity = phone.readParams(1);
        assertEquals("4", text(activity.binding.tvMaxGate));
        phone.module.placeTarget(96, 0);
        // At 96 cm the label keeps two decimals, 0.96 m, while 210 cm above showed as 2.1 m.
        assertTrue(RadarHost.waitFor(() -> text(activity.binding.tvDistance).equals("0.96 m"), 3000));
        assertEquals(R.drawable.radar_moving_target_ic, icon(activity));
    }

    @Test
    public void aModuleAdvertisingNoGateByteOpensTheScreenWithTheSpacingUnknown() {
        // The subclass trims the advertised manufacturer data to its first 4 bytes, leaving out
        // the gate byte.
        Rd03DataActivity activity = phone.openData(new Rd03Module("Rd-03_2F6C", "C8:2E:18:6C:2F:03", -58, 0) {
            @Override
            public byte[] manufacturerData() {
                return Arrays.copyOf(super.manufacturerData(), 4);
            }
        });
        // An unknown spacing renders as a dash before the unit in the chart description.
        assertEquals("- m/" + activity.getString(R.string.radar_distance_door), activity.distanceChart.getDescription().getText());
    }

    @Test
    public void startUpReadReadRebootAndSetParamsEndInTheFailurePath() {
        Rd03DataActivity activity = phone.openData(0);
        // The enable-config frame has a blank payload: no answer, nothing read, no report drawn.
        assertEquals("", text(activity.binding.tvMaxGate));
        // Before any report is drawn, the distance reads 0 m rather than empty.
        assertEquals("0 m", text(activity.binding.tvDistance));

        activity.binding.tvRead.performClick();
        // Three seconds of looper time let the read time out into the failure toast.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.radar_command_send_fail), ShadowToast.getTextOfLatestToast());
        // The last command the module received has length 0, the blank-payload frame.
        assertEquals(0, phone.module.commands().get(phone.module.commands().size() - 1).length);
        assertEquals("", text(activity.binding.tvMaxGate));

        ShadowToast.reset();
        // Reboot fails the same way, and the link stays up.
        activity.binding.tvReboot.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.radar_command_send_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.module.isConnected());

        // Set params needs parameters read first: with none the tap sends nothing.
        int sent = phone.module.commands().size();
        activity.binding.tvSetParams.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(sent, phone.module.commands().size());
    }

    @Test
    public void settingsScreenShowsTheValuesItWasGiven() {
        Rd03ParamSettingsActivity settings = phone.openSettings();
        // The duration of 10 and max gate 12 come from the read; 12 shows as 8.40 m, that is 0.70
        // m per gate, and 6 later shows as 4.20 m.
        assertEquals("10", text(settings.binding.valueText));
        assertEquals(12, settings.binding.seekBar.getProgress());
        assertEquals("12 (8.40 m)", text(settings.binding.distanceText));
        // All 16 gate rows exist in gateList at once.
        assertEquals(16, settings.binding.gateList.getChildCount());
        assertEquals(Arrays.asList("Gate 3", "37.0", "32.0"), Screen.texts(settings.binding.gateList.getChildAt(3)));
        // The version text arrives later from the module, so it is waited for.
        assertTrue(RadarHost.waitFor(() -> text(settings.binding.infoText).equals("1.2.7"), 3000));
    }

    @Test
    public void gateThresholdAndUnmannedDurationWritesChangeTheModuleAndTheRow() {
        Rd03ParamSettingsActivity settings = phone.openSettings();
        writeGate(settings, 3, "45", "38");
        // Stored thresholds are compared within 0.01, since they come back as doubles.
        assertEquals(45.0, phone.module.paramDb(Rd03Module.ID_TRIGGER_0 + 3), 0.01);
        assertEquals(38.0, phone.module.paramDb(Rd03Module.ID_MAINTAIN_0 + 3), 0.01);

        // The duration dialog opens filled with the current value, 10.
        settings.findViewById(R.id.durationRow).performClick();
        Dialog dialog = Screen.topDialog();
        EditText time = dialog.findViewById(R.id.etTime);
        assertEquals("10", time.getText().toString());
        time.setText("25");
        dialog.findViewById(R.id.btn1).performClick();
        assertTrue(RadarHost.waitFor(() -> text(settings.binding.valueText).equals("25"), 3000));
        // The module's raw parameter now equals the typed 25.
        assertEquals(25, (int) phone.module.param(Rd03Module.ID_UNMANNED_DURATION));
        assertEquals(settings.getString(R.string.radar_command_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maxGateSeekBarWritesTheModulesMaxGate() {
        Rd03ParamSettingsActivity settings = phone.openSettings();
        SeekBar bar = settings.binding.seekBar;
        SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, move and stop mirror a drag: the label follows the progress, and the write is
        // sent on stop.
        user.onStartTrackingTouch(bar);
        bar.setProgress(6);
        user.onStopTrackingTouch(bar);
        assertEquals("6 (4.20 m)", text(settings.binding.distanceText));
        // The module's max gate is polled for up to 3 s, then the success toast for up to 1 s
        // more.
        assertTrue(RadarHost.waitFor(() -> phone.module.param(Rd03Module.ID_MAX_GATE) == 6, 3000));
        assertTrue(RadarHost.waitFor(() -> settings.getString(R.string.radar_command_send_success).equals(ShadowToast.getTextOfLatestToast()), 1000));
    }

    @Test
    public void gate15MaintainValueGoesAlongWithLaterWrites() {
        // With 16 gates every set-params frame also carries gate 15's maintain value (Rd03CmdUtils.saveCmdValue).
        Rd03ParamSettingsActivity settings = phone.openSettings();
        // Gate 2 is written after gate 15, so the check below shows that the gate 2 frame keeps 25
        // on gate 15 rather than overwriting it.
        writeGate(settings, 15, "30", "25");
        writeGate(settings, 2, "44", "33");
        assertEquals(25.0, phone.module.paramDb(Rd03Module.ID_MAINTAIN_0 + 15), 0.01);
        assertEquals(33.0, phone.module.paramDb(Rd03Module.ID_MAINTAIN_0 + 2), 0.01);
    }

    @Test
    public void linkLostOnTheSettingsScreenShowsReconnectAndWritesNothing() {
        Rd03ParamSettingsActivity settings = phone.openSettings();
        String reconnect = settings.getString(R.string.radar_le_reconnected_msg);
        // Dropping the link brings up the reconnect toast on the settings screen.
        phone.module.dropLink();
        assertTrue(RadarHost.waitFor(() -> reconnect.equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The command count is taken after the drop, so any frame the seek bar sends below would
        // raise it.
        int sent = phone.module.commands().size();
        ShadowToast.reset();
        SeekBar bar = settings.binding.seekBar;
        bar.setProgress(3);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Releasing the seek bar shows the reconnect toast again instead of writing, and the
        // module keeps max gate 12.
        assertEquals(reconnect, ShadowToast.getTextOfLatestToast());
        assertEquals(sent, phone.module.commands().size());
        assertEquals(12, (int) phone.module.param(Rd03Module.ID_MAX_GATE));
    }

    @Test
    public void aDecimalGateThresholdTypedReachesTheModule() {
        Rd03ParamSettingsActivity settings = phone.openSettings();
        settings.binding.gateList.getChildAt(3).performClick();
        Dialog dialog = Screen.topDialog();
        EditText trigger = dialog.findViewById(R.id.et1);
        // The field is cleared and focused so that the key events type into it.
        trigger.setText("");
        trigger.requestFocus();
        // Key events from the virtual keyboard map pass each character, decimal point included,
        // through the field's input handling, which setText would not exercise the same way.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("33.5".toCharArray())) {
            trigger.dispatchKeyEvent(key);
        }
        assertEquals("33.5", trigger.getText().toString());
        dialog.findViewById(R.id.btn1).performClick();
        // The module's value is polled until it is within 0.01 of 33.5.
        assertTrue(RadarHost.waitFor(() -> Math.abs(phone.module.paramDb(Rd03Module.ID_TRIGGER_0 + 3) - 33.5) < 0.01, 3000));
    }
}
