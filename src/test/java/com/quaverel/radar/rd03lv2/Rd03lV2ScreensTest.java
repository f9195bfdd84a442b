/*
 * Tests the Rd-03L V2 data and settings screens against a simulated module that an SdkCaller
 * connects before each test, with no list or scan in between. The data-screen tests check the
 * start-up read frame by frame, the parameters and charts it fills, the live distance, a re-read,
 * a dropped link and a reboot. The settings test hands the screen a parameter set built from the
 * module's state. It then writes through the screen's dialogs and speed radio and checks the
 * module's fields, the labels and the toasts. A flag on the module's anonymous subclass lets one
 * step make the module ignore a general-params write.
 */
package com.quaverel.radar.rd03lv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03lV2Module;
import com.quaverel.radar.Rd03lv2.Rd03lV2DataActivity;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;
import com.quaverel.radarsdk.SdkCaller;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2CmdUtils;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * GUIDE job 20: the Rd-03L V2 screens, which nothing in the app opens, started the way a caller would
 * after connecting the SDK's RadarBLEManager to a module.
 */
@RunWith(RobolectricTestRunner.class)
public class Rd03lV2ScreensTest {
    /**
     * A new caller for each test instance; connect() uses it before each test, and SdkCaller.end()
     * runs after each test.
     */
    private final SdkCaller caller = new SdkCaller();
    /**
     * Set by the test and read in onCommand. volatile makes the test's change seen there,
     * whichever thread delivers the frame.
     */
    private volatile boolean generalWriteUnanswered;
    private final Rd03lV2Module module = new Rd03lV2Module("Rd-03L_V2_5A1C", "C8:2E:18:1C:5A:31") {
        @Override
        protected void onCommand(int command, byte[] payload) {
            // While the flag is set, frames with command 0x70 skip the base handling, so they get
            // no reply. Every other command is still handled as usual.
            if (command != 0x70 || !generalWriteUnanswered) super.onCommand(command, payload);
        }
    };
    private ActivityController<?> screen;

    @Before
    public void connect() {
        // Connects and waits up to 10 s until the module's frames satisfy isReportingData;
        // afterwards the caller must hold exactly one result code, 0.
        caller.connect(module, Rd03lV2CmdUtils::isReportingData, 10000);
        assertEquals(Arrays.asList(0), caller.codes);
    }

    @After
    public void end() {
        // screen stays null when a test builds none, so only a screen that was built is taken
        // through pause, stop and destroy.
        if (screen != null) screen.pause().stop().destroy();
        SdkCaller.end();
    }

    @Test
    public void dataScreenReadsTheParamsShowsLiveReportsAndReadsAgain() {
        ActivityController<Rd03lV2DataActivity> c = Robolectric.buildActivity(Rd03lV2DataActivity.class);
        screen = c;
        // setup() takes the screen through create, start and resume, and this starts its read.
        Rd03lV2DataActivity a = c.setup().get();
        assertEquals(module.name, a.getTitle().toString());

        // The start-up read: enable edit, general params (0x71), gate thresholds (0x73), SNR (0x77),
        // disable edit; the module answers each from its state.
        assertTrue(RadarHost.waitFor(() -> a.params != null, 3500));
        // commands() lists frames in the order the module received them: index 0 enables edit and
        // index 1 is the general-params read.
        List<byte[]> sent = module.commands();
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, 1, 0}, sent.get(0));
        assertArrayEquals(new byte[]{0x71, 0, 5, 0, 10, 0, 6, 0, 2, 0, 12, 0, 11, 0}, sent.get(1));
        // The two gate reads follow, so the fifth frame, at index 4, closes edit mode.
        assertTrue(RadarHost.waitFor(() -> module.commands().size() == 5, 1000));
        assertArrayEquals(new byte[]{(byte) 0xFE, 0}, module.commands().get(4));
        // 16 gates of GATE_RESOLUTION each, which the label below shows as "11.2" m.
        assertEquals(16 * Rd03lV2Params.GATE_RESOLUTION, a.params.farthestRangeGate, 0);
        assertEquals(module.delay, a.params.unmannedReportTime);
        // statusHz10 holds tenths of a hertz, so it is divided by 10 before it is compared with
        // the screen's rate.
        assertEquals(module.statusHz10 / 10f, a.params.statusReportingFrequency, 0);
        assertEquals(module.speed, a.params.responseSpeed);
        assertArrayEquals(module.thresholds, a.params.triggerThreshold);
        assertArrayEquals(module.snr, a.params.maintainThreshold);
        assertEquals("11.2", a.binding.farthestRangeValue.getText().toString());
        assertEquals("30", a.binding.unmannedTimeValue.getText().toString());
        // The energy chart keeps the trigger thresholds in data set 1 and the maintain values in
        // data set 2, one point per gate, so gate 15 is the last of 16 points.
        LineData energy = a.energyChart.getData();
        assertEquals(16, energy.getDataSetByIndex(1).getValues().size());
        assertEquals(module.thresholds[15], energy.getDataSetByIndex(1).getValues().get(15).getY(), 0);
        assertEquals(module.snr[15], energy.getDataSetByIndex(2).getValues().get(15).getY(), 0);

        TextView distance = a.binding.distanceLabel;
        // At least three distance points must arrive within 2 s.
        assertTrue(RadarHost.waitFor(() -> a.distanceValues.size() >= 3, 2000));
        // The module's person stands 0.5 m to 4 m away, on 10 cm steps; the newest report is shown.
        float newest = ((Entry) a.distanceValues.get(a.distanceValues.size() - 1)).getY();
        // The expected label is the newest point, raised by 0.0001, formatted with the screen's
        // own number format and followed by " m".
        assertEquals(a.numberFormat.format(newest + 0.0001F) + " m", distance.getText().toString());
        // A 10 cm step means the value in centimetres ends in 0; for example, 1.8 gives round(180)
        // % 10 == 0.
        assertTrue(newest >= 0.5f && newest <= 4f && Math.round(newest * 100) % 10 == 0);
        // The person walks 0.5 m to 4 m and back in 17.5 s, passing 1.8 m twice.
        assertTrue("180 cm shows 1.8 m", RadarHost.waitFor(() -> "1.8 m".equals(distance.getText().toString()), 18000));
        // The distance chart's first data set must hold the same points as the list the screen
        // fills from reports.
        assertEquals(a.distanceValues, a.distanceChart.getData().getDataSetByIndex(0).getValues());
        // A moving person sets the moving-target icon.
        assertEquals(R.drawable.radar_moving_target_ic, shadowOf(a.radarImage.getDrawable()).getCreatedFromResId());

        // Read: the screen takes the module's changed unmanned time.
        module.delay = 45;
        // buttonThree starts a read. The label can only show 45 if the screen reads the module
        // again.
        a.binding.buttonThree.performClick();
        assertTrue(RadarHost.waitFor(() -> "45".equals(a.binding.unmannedTimeValue.getText().toString()), 3500));
        assertEquals("Command succeeded", ShadowToast.getTextOfLatestToast());

        // A drop from the module side must leave the screen's manager disconnected within 1 s and
        // show the reconnect message.
        module.dropLink();
        assertTrue(RadarHost.waitFor(() -> a.bleManager.isDisconnected(), 1000));
        assertEquals(a.getString(R.string.radar_le_reconnected_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataScreenRebootIsAckedAndTheScreenCloses() {
        ActivityController<Rd03lV2DataActivity> c = Robolectric.buildActivity(Rd03lV2DataActivity.class);
        screen = c;
        Rd03lV2DataActivity a = c.setup().get();
        // Waits until all five start-up frames have been sent, so the reboot's frames follow them.
        assertTrue(RadarHost.waitFor(() -> a.params != null && module.commands().size() == 5, 3500));
        // Lets 700 ms pass before the tap, as it would before a user's later tap.
        RadarHost.settle(700);
        a.binding.buttonTwo.performClick();
        assertTrue(RadarHost.waitFor(a::isFinishing, 3500));
        assertEquals("Command succeeded", ShadowToast.getTextOfLatestToast());
        List<byte[]> sent = module.commands();
        // The reboot first enables edit mode, then sends 0xB0; both frames come after the five
        // start-up frames.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, 1, 0}, sent.get(5));
        assertArrayEquals(new byte[]{(byte) 0xB0, 0}, sent.get(6));
        // The module restarts: the link drops.
        assertTrue(RadarHost.waitFor(() -> !module.isConnected(), 1000));
    }

    @Test
    public void settingsScreenShowsTheParamsAndItsWritesReachTheModule() {
        // The parameter set mirrors the module's state, so the screen shows it without a read, and
        // the module's fields can be compared after each write.
        Rd03lV2Params p = new Rd03lV2Params();
        p.farthestRangeGate = module.maxGate * Rd03lV2Params.GATE_RESOLUTION;
        p.nearestRangeGate = module.minGate * Rd03lV2Params.GATE_RESOLUTION;
        p.unmannedReportTime = module.delay;
        p.statusReportingFrequency = module.statusHz10 / 10f;
        p.distanceReportingFrequency = module.distanceHz10 / 10f;
        p.responseSpeed = module.speed;
        p.triggerThreshold = module.thresholds.clone();
        p.maintainThreshold = module.snr.clone();
        // The parameters travel as the "params" extra, the way a caller would open this screen.
        Intent intent = new Intent(caller.app, Rd03lV2ParamSettingsActivity.class).putExtra("params", p);
        ActivityController<Rd03lV2ParamSettingsActivity> c = Robolectric.buildActivity(Rd03lV2ParamSettingsActivity.class, intent);
        screen = c;
        Rd03lV2ParamSettingsActivity a = c.setup().get();
        ViewGroup list = (ViewGroup) a.binding.root.getParent();
        // The list holds the general block and one row per gate; its last child, at index 16, is
        // gate 15.
        assertEquals(17, list.getChildCount());
        // Screen.texts gives texts in layout order; the first four belong to the unmanned duration
        // row and the speed radio.
        assertEquals(Arrays.asList("Unmanned duration (s)", "30", "Normal", "Fast"), Screen.texts(a.binding.root).subList(0, 4));
        assertEquals("11.2", a.binding.farthestRangeValue.getText().toString());
        assertEquals(R.id.rbFast, a.binding.radioSpeed.getCheckedRadioButtonId());
        assertEquals(Arrays.asList("Gate 15: trigger 20, maintain 7"), Screen.texts(list.getChildAt(16)));

        RadarHost.settle(700);
        // buttonOne opens the unmanned duration dialog. Its input is found by walking the dialog's
        // views rather than by an id.
        a.binding.buttonOne.performClick();
        AlertDialog dialog = (AlertDialog) Screen.topDialog();
        List<EditText> inputs = editTexts(dialog.getWindow().getDecorView(), new ArrayList<>());
        inputs.get(0).setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RadarHost.waitFor(() -> "45".equals(a.binding.unmannedTimeValue.getText().toString()), 3500));
        assertEquals("Command succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(45, module.delay);
        // maxGate keeps 16, so the write sent the unchanged farthest gate together with the new
        // delay.
        assertEquals(16, module.maxGate);
        // The speed radio writes the normal speed (10) with the other general params unchanged.
        a.binding.radioSpeed.findViewById(R.id.rbNormal).performClick();
        assertTrue(RadarHost.waitFor(() -> a.params.responseSpeed == 10, 3500));
        assertEquals(10, module.speed);
        assertEquals(45, module.delay);
        assertEquals(R.id.rbNormal, a.binding.radioSpeed.getCheckedRadioButtonId());

        // A gate row writes the trigger thresholds (0x72), then the maintain values (0x76): one
        // result, shown once.
        list.getChildAt(16).performClick();
        dialog = (AlertDialog) Screen.topDialog();
        inputs = editTexts(dialog.getWindow().getDecorView(), new ArrayList<>());
        inputs.get(0).setText("22");
        inputs.get(1).setText("9");
        // The toast count is taken before confirming, so a later count of one more shows that the
        // two writes reported a single result.
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RadarHost.waitFor(() -> Screen.texts(list.getChildAt(16)).equals(Arrays.asList("Gate 15: trigger 22, maintain 9")), 7000));
        RadarHost.settle(500);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Command succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(22, module.thresholds[15]);
        assertEquals(9, module.snr[15]);
        // Gate 14 keeps its 20, so only gate 15 changed.
        assertEquals(20, module.thresholds[14]);
        // The version query is blanked: its timeout leaves the version empty.
        assertEquals("", a.binding.versionValue.getText().toString());

        // A speed write the module leaves unanswered fails: the radio goes back to the kept speed.
        generalWriteUnanswered = true;
        a.binding.radioSpeed.findViewById(R.id.rbFast).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison works until the
        // failure toast appears, within 7 s.
        assertTrue(RadarHost.waitFor(() -> "Command failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 7000));
        assertTrue(RadarHost.waitFor(() -> a.binding.radioSpeed.getCheckedRadioButtonId() == R.id.rbNormal, 1000));
        // The module still holds speed 10, because the unanswered write was never applied.
        assertEquals(10, module.speed);
    }

    /**
     * Collects every EditText under v into found, depth first with a parent before its children,
     * and returns that list. Its order follows the layout, so index 0 is the first input on
     * screen.
     */
    private static List<EditText> editTexts(android.view.View v, List<EditText> found) {
        if (v instanceof EditText) found.add((EditText) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            editTexts(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }
}
