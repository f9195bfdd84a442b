/*
 * Exercises the Rd-03E ranging data screen and its parameter settings screen under Robolectric,
 * with a simulated module placed through RadarHost. The data screen is opened from RadarFlow's
 * list and shows live distance, the moving or inching state and a chart. The commands from its
 * buttons and from the settings dialogs get no reply in these tests, so they reach their failure
 * path once pass pushes the main looper's clock past the timeouts. The settings screen is started
 * the way the data screen starts it after a successful command, with a RadarParams built here or
 * parsed from a read reply. Each settings row opens a dialog whose inputs limit what can be typed.
 */
package com.quaverel.radar.rd03eranging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03eRangingModule;
import com.quaverel.radar.RadarFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.radar.CommandSuccessRunnable;
import app.radar.RadarParams;
import app.radar.RangingResponseHandler;
import app.radar.ReadResponseHandler;

/** GUIDE job 9: the Rd-03E ranging data screen from the list, and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class Rd03eRangingTest {
    private final RadarFlow flow = new RadarFlow();
    private Rd03eRangingModule module;
    /**
     * The controllers are kept so that end() can tear the screens down. Each stays null if a test
     * never opened that screen.
     */
    private ActivityController<Rd03eRangingDataActivity> data;
    private ActivityController<Rd03eRangingParamSettingsActivity> settings;

    @After
    public void end() {
        // The settings screen, started last, is destroyed before the data screen that launched it.
        if (settings != null) settings.pause().stop().destroy();
        if (data != null) data.pause().stop().destroy();
        flow.end();
    }

    /**
     * The module first reports a moving target. Setting walking to false switches its frames to an
     * inching target at reportedCm.
     */
    @Test
    public void listOpensTheScreenAndLiveFramesMoveDistanceStateAndChart() {
        Rd03eRangingDataActivity screen = openData();
        Rd03eRangingDataActivity.Views v = screen.binding;
        // At least five chart points show that frames keep arriving, not just the first one.
        assertTrue(RadarHost.waitFor(() -> v.movingCheck.isChecked() && screen.entries.size() >= 5, 3000));
        assertEquals(R.drawable.radar_moving_target_ic, icon(v.targetImage));
        // The screen's entries are the values of the chart's first data set.
        assertEquals(screen.entries, screen.chart.getData().getDataSetByIndex(0).getValues());

        module.walking = false;
        assertTrue(RadarHost.waitFor(() -> v.inchingCheck.isChecked()
                && v.distanceText.getText().toString().equals(String.valueOf(module.reportedCm)), 2000));
        assertFalse(v.movingCheck.isChecked());
        assertEquals(R.drawable.radar_inching_target_ic, icon(v.targetImage));

        v.pauseSwitch.performClick();
        // Lets frames already in flight land before the shown distance and the point count are
        // taken as the reference.
        RadarHost.settle(200);
        String shown = v.distanceText.getText().toString();
        int points = screen.entries.size();
        module.walking = true;
        // While the screen is paused, 600 ms of moving frames change neither the distance nor the
        // chart.
        RadarHost.settle(600);
        assertEquals(shown, v.distanceText.getText().toString());
        assertEquals(points, screen.entries.size());
        v.pauseSwitch.performClick();
        // The second click resumes, and new points appear within a second.
        assertTrue(RadarHost.waitFor(() -> screen.entries.size() > points, 1000));
    }

    /** Every command of this model has a blanked payload: the module answers none, the timeouts run. */
    @Test
    public void readRebootAndFactoryResetEndInTheFailurePathWhenTheModuleIsSilent() {
        // The screen reads the parameters on start. 6500 ms lets that read and its retry both time
        // out, which gives the two recorded payloads.
        Rd03eRangingDataActivity screen = openData();
        pass(6500);
        assertEquals("read on start, tried twice", 2, module.commands().size());

        screen.findViewById(R.id.tvRead).performClick();
        // 3200 ms is enough for one button's command to time out.
        pass(3200);
        assertNull(screen.params);
        assertEquals("a failed read says nothing", 0, ShadowToast.shownToastCount());
        screen.findViewById(R.id.tvSetParams).performClick();
        pass(3200);
        // With params still null, tvSetParams starts no activity.
        assertNull("no params read: settings stay closed", shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.tvReboot).performClick();
        pass(3200);
        assertEquals(screen.getString(R.string.radar_command_send_fail), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tvFactoryReset).performClick();
        pass(3200);
        // Reboot and factory reset each toast a failure, while the failed read added no toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.radar_command_send_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(module.isConnected());
        for (byte[] payload : module.commands()) assertEquals(0, payload.length);
        // Five payloads in all: the two start attempts plus three from the four taps, and every
        // payload is empty.
        assertEquals(5, module.commands().size());
    }

    /**
     * The params built here are shown as label and value pairs inside R.id.ll, with each range
     * written as min~max. Each dialog field drops keys it will not take, so 800 keeps 80, 426
     * keeps 42, 70000 keeps 7000, and the long negative number keeps its sign and nine digits.
     */
    @Test
    public void settingsShowTheGivenValuesAndEachDialogKeepsItsRange() {
        RadarParams p = params();
        Rd03eRangingParamSettingsActivity s = openSettings(openData(), p);
        // The version row is filled in asynchronously from the module, hence the wait.
        assertTrue("version read from the module", RadarHost.waitFor(() -> "1.1.2".equals(s.binding.versionItem.valueText.getText().toString()), 2000));
        assertEquals(Arrays.asList(s.getString(R.string.rd03e_ranging_firmware_version), "1.1.2",
                s.getString(R.string.radar_range_of_moving), "30~600", s.getString(R.string.radar_range_of_inching), "20~400",
                s.getString(R.string.radar_unmanned_waiting_time), "15", s.getString(R.string.rd03e_ranging_proximal_moving_noise), "1.5",
                s.getString(R.string.rd03e_ranging_distal_moving_noise), "2.5", s.getString(R.string.rd03e_ranging_proximal_inching_noise), "3.5",
                s.getString(R.string.rd03e_ranging_distal_inching_noise), "4.5", s.getString(R.string.rd03e_ranging_moving_clutter), "3",
                s.getString(R.string.rd03e_ranging_inching_clutter), "5", s.getString(R.string.rd03e_ranging_moving_window), "6",
                s.getString(R.string.rd03e_ranging_inching_window), "10", s.getString(R.string.rd03e_ranging_ab_filter_n, 1), "0.25",
                s.getString(R.string.rd03e_ranging_ab_filter_n, 2), "0.5", s.getString(R.string.rd03e_ranging_ab_filter_n, 3), "0.75",
                s.getString(R.string.rd03e_ranging_ab_filter_n, 4), "1.0", s.getString(R.string.radar_distance_calibration_parameters), "-12"),
                Screen.texts(s.findViewById(R.id.ll)));

        assertEquals("80", typeInto(open(s.binding.movingRangeItem), R.id.startInput, "800"));
        Screen.topDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals("42", typeInto(open(s.binding.inchingRangeItem), R.id.endInput, "426"));
        Screen.topDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals("-999999999", typeInto(open(s.binding.calibrationItem), R.id.input, "-999999999999"));
        Screen.topDialog().findViewById(R.id.cancelButton).performClick();
        Dialog waitTime = open(s.binding.unmannedTimeItem);
        assertEquals("7000", typeInto(waitTime, R.id.input, "70000"));

        // Confirm closes the dialog at once and sends exactly one command. With no reply, the fail
        // toast shows, and both the row and s.params keep 15.
        int frames = module.commands().size();
        waitTime.findViewById(R.id.confirmButton).performClick();
        assertFalse(waitTime.isShowing());
        pass(3200);
        assertEquals(frames + 1, module.commands().size());
        assertEquals(s.getString(R.string.radar_command_send_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("15", s.binding.unmannedTimeItem.valueText.getText().toString());
        assertEquals(15, s.params.unmannedTime);
    }

    /** The groups of four and two values each open their own dialog with the values; a lone sign is no value. */
    @Test
    public void groupDialogsShowTheirValuesAndALoneSignIsNotSent() {
        // A lone minus sign is not a number: confirm leaves the dialog open, and the count at the
        // end shows that nothing was sent.
        Rd03eRangingParamSettingsActivity s = openSettings(openData(), params());
        int frames = module.commands().size();
        Dialog ab = open(s.binding.abFilter3Item);
        // Tapping the third filter row opens a dialog that shows the title followed by all four
        // filter values.
        assertEquals(Arrays.asList(s.getString(R.string.rd03e_ranging_ab_filter), "0.25", "0.5", "0.75", "1.0"), Screen.texts(ab.findViewById(R.id.titleText).getRootView()).subList(0, 5));
        typeInto(ab, R.id.thirdInput, "-");
        ab.findViewById(R.id.confirmButton).performClick();
        assertTrue(ab.isShowing());
        ab.findViewById(R.id.cancelButton).performClick();
        assertFalse(ab.isShowing());
        Dialog window = open(s.binding.inchingWindowItem);
        // The inching window row opens the sliding-window dialog, which shows both lengths: 6 for
        // moving, then 10 for inching.
        assertEquals(Arrays.asList(s.getString(R.string.rd03e_ranging_sliding_window), "6", "10"), Screen.texts(window.findViewById(R.id.titleText).getRootView()).subList(0, 3));
        window.findViewById(R.id.cancelButton).performClick();

        Dialog calibration = open(s.binding.calibrationItem);
        typeInto(calibration, R.id.input, "-");
        calibration.findViewById(R.id.confirmButton).performClick();
        assertTrue(calibration.isShowing());
        // Gives any command that was sent by mistake time to reach the module before the payload
        // count is compared.
        RadarHost.settle(300);
        assertEquals(frames, module.commands().size());
    }

    /** The read reply, as the module would answer in edit mode, reaches the settings screen. */
    @Test
    public void aReadReplyGivesTheModulesValuesToTheSettingsScreen() {
        // The reply bytes that the module builds are fed straight into ReadResponseHandler as if
        // they had been received, and the parsed params are then handed to the settings screen.
        // The expected values include the four fields changed here: 333 as the inching maximum,
        // 1.5 as the second noise value, 8 as the moving window and -25 as the calibration.
        Rd03eRangingDataActivity screen = openData();
        module.calibration = -25;
        module.noise[1] = 1.5f;
        module.movingWindow = 8;
        module.maxInching = 333;
        new ReadResponseHandler(screen.commandSender, null, new RangingResponseHandler(screen, 2), 0).onBytes(module.readReply());
        assertTrue(RadarHost.waitFor(() -> screen.params != null, 1000));
        Rd03eRangingParamSettingsActivity s = openSettings(screen, screen.params);
        // The wait is for seventeen values: the version first, then the sixteen compared below,
        // hence subList(1, 17).
        assertTrue("the version row has its answer", RadarHost.waitFor(() -> values(s).size() >= 17, 3000));
        assertEquals(Arrays.asList("0~600", "0~333", "10", "1.0", "1.5", "1.0", "1.0", "3", "5", "8", "10", "0.4", "0.2", "0.6", "0.3", "-25"),
                values(s).subList(1, 17));
    }

    /**
     * After the link drops, the screen shows its one link toast, and its buttons then send nothing
     * and show no further toast.
     */
    @Test
    public void linkLossIsToldAndTheButtonsStaySilent() {
        Rd03eRangingDataActivity screen = openData();
        // Lets the start read finish first, so its payloads are already counted before the link
        // drops.
        pass(6500);
        module.dropLink();
        assertTrue(RadarHost.waitFor(() -> screen.getString(R.string.radar_le_reconnected_msg).equals(ShadowToast.getTextOfLatestToast()), 2000));
        int frames = module.commands().size();
        screen.findViewById(R.id.tvReboot).performClick();
        screen.findViewById(R.id.tvRead).performClick();
        pass(3200);
        assertEquals(frames, module.commands().size());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private Rd03eRangingDataActivity openData() {
        RadarHost.bluetooth(true);
        // Bluetooth is on before the module is placed, as the list needs. The controller is stored
        // in data so that end() can destroy the screen.
        module = (Rd03eRangingModule) RadarHost.place(new Rd03eRangingModule("Rd-03E-Ranging_5A1C", "C8:2E:18:1C:5A:0E"));
        Intent intent = flow.openFromList("Rd-03E-Ranging");
        assertEquals(Rd03eRangingDataActivity.class.getName(), intent.getComponent().getClassName());
        data = Robolectric.buildActivity(Rd03eRangingDataActivity.class, intent).setup();
        return data.get();
    }

    /** Opens settings the way the data screen does once edit mode is on (CommandSuccessRunnable 0). */
    private Rd03eRangingParamSettingsActivity openSettings(Rd03eRangingDataActivity screen, RadarParams p) {
        // Lets the data screen's start read time out first, so its retry or failure does not land
        // while the settings screen is open.
        pass(6500);
        screen.params = p;
        // Running the success callback with 0 starts the settings screen. The test then takes the
        // intent from the shadow and builds the activity itself.
        new CommandSuccessRunnable(screen, 0).run();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The settings screen takes its values from this params extra.
        assertNotNull(intent.getParcelableExtra("params"));
        settings = Robolectric.buildActivity(Rd03eRangingParamSettingsActivity.class, intent).setup();
        return settings.get();
    }

    /**
     * Every field gets a different value, so a value shown in the wrong row would be caught.
     */
    private static RadarParams params() {
        RadarParams p = new RadarParams();
        p.movingRangeMin = 30;
        p.movingRangeMax = 600;
        p.inchingRangeMin = 20;
        p.inchingRangeMax = 400;
        p.unmannedTime = 15;
        p.proximalMovingNoiseCoefficient = 1.5f;
        p.distalMovingNoiseCoefficient = 2.5f;
        p.proximalInchingNoiseCoefficient = 3.5f;
        p.distalInchingNoiseCoefficient = 4.5f;
        p.movingClutterSuppressionCoefficient = 3;
        p.inchingClutterSuppressionCoefficient = 5;
        p.movingSlidingWindowLength = 6;
        p.inchingSlidingWindowLength = 10;
        p.abFilterCoefficient1 = 0.25f;
        p.abFilterCoefficient2 = 0.5f;
        p.abFilterCoefficient3 = 0.75f;
        p.abFilterCoefficient4 = 1f;
        p.calibration = -12;
        return p;
    }

    private static Dialog open(Rd03eRangingParamSettingsActivity.Row row) {
        ((View) row.valueText.getParent()).performClick();
        // The row's parent view takes the click, and the dialog it opens is the top one.
        Dialog dialog = Screen.topDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Types the text key by key into the dialog's field and returns what the field keeps. */
    private static String typeInto(Dialog dialog, int field, String keys) {
        EditText input = dialog.findViewById(field);
        input.getText().clear();
        // Appending one character at a time runs the field's input filters on each key, as typing
        // would, so the returned text shows which keys were kept.
        for (char c : keys.toCharArray()) input.getText().append(c);
        return input.getText().toString();
    }

    private static List<String> values(Rd03eRangingParamSettingsActivity s) {
        List<String> out = new ArrayList<>();
        for (String text : Screen.texts(s.findViewById(R.id.ll))) out.add(text);
        List<String> values = new ArrayList<>();
        // Screen.texts alternates label and value, so the values sit at the odd indices.
        for (int i = 1; i < out.size(); i += 2) values.add(out.get(i));
        return values;
    }

    /** Moves the app's clock past its command timeouts, then lets the module's radio catch up. */
    private static void pass(long ms) {
        // Only the main looper's clock moves, and the tasks that fall due within ms run in order,
        // including the command timeouts.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        RadarHost.settle(50);
    }

    private static int icon(ImageView image) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
