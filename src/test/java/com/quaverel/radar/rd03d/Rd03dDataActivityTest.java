/*
 * Drives the Rd-03D data screen end to end under Robolectric. Each test places a simulated module
 * with RadarHost, opens the screen through RadarFlow's device list, and then changes the module's
 * targets or taps the screen. Results are read back from the target rows, the coordinate view's
 * points, the latest toast, and the byte payloads the module recorded. Frames and command replies
 * arrive asynchronously, so checks poll with RadarHost.waitFor rather than asserting at once, and
 * the @After hook ends the flow after every test.
 */
package com.quaverel.radar.rd03d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03dModule;
import com.quaverel.host.radar.Rd03dModule.Target;
import com.quaverel.radar.RadarFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the Rd-03D screen opened from the list: targets, mode switch, reboot. */
@RunWith(RobolectricTestRunner.class)
public class Rd03dDataActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own flow.
     */
    private final RadarFlow flow = new RadarFlow();
    /**
     * Set by open, so a test must call open before it reads the module.
     */
    private Rd03dModule module;

    @After
    public void end() {
        flow.end();
    }

    /**
     * Bluetooth is turned on before the module is placed and the list is opened. The class-name
     * check stops the test early if the list entry leads to another screen. setup() runs create,
     * start and resume, so the screen is live when it is returned.
     */
    private Rd03dDataActivity open(Target... targets) {
        RadarHost.bluetooth(true);
        module = (Rd03dModule) RadarHost.place(new Rd03dModule("Rd-03D_7E10", "C8:2E:18:10:7E:0D").setTargets(targets));
        Intent intent = flow.openFromList("Rd-03D");
        assertEquals(Rd03dDataActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Rd03dDataActivity.class, intent).setup().get();
    }

    /**
     * Returns the strings shown inside the row, in view order: the row title, then label and value
     * pairs.
     */
    private static List<String> row(Rd03dDataActivity screen, int id) {
        return Screen.texts(screen.findViewById(id));
    }

    /**
     * Lets the host run for 650 ms before the click, then drains the main looper so the click's
     * posted work has run before the caller checks anything.
     */
    private static void tap(View view) {
        RadarHost.settle(650);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean toast(int id) {
        // Polls for up to 5 s until the latest toast's text equals the string resource. It returns
        // false on timeout, which makes the caller's assertTrue fail.
        return RadarHost.waitFor(() -> flow.app.getString(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** The command payloads the module received, once there are {@code count} of them. */
    private List<String> commands(int count) {
        // The wait result is ignored: after 2 s the list is returned as it is, and a short list
        // then fails the caller's equality check.
        RadarHost.waitFor(() -> module.commands().size() >= count, 2000);
        List<String> out = new ArrayList<>();
        // Arrays.toString prints each payload as signed bytes, such as [-2, 0].
        for (byte[] c : module.commands()) out.add(Arrays.toString(c));
        return out;
    }

    /**
     * The expected rows follow from the target values. For (1000, 2000, 250), sqrt(1000²+2000²) ≈
     * 2236 is shown as 2.24 m, atan(1000/2000) as 26.57° and 250 as 2.5 m/s. For (-1500, 1500,
     * -100) the row shows 2.12 m, -45° and -1, so a negative x gives a negative angle.
     */
    @Test
    public void targetsShowWithDistanceAngleAndSpeed() {
        Rd03dDataActivity screen = open(new Target(1000, 2000, 250), new Target(-1500, 1500, -100));
        // Row 2 becomes visible only after a frame with both targets has been handled, so the test
        // waits for it before reading any row.
        assertTrue(RadarHost.waitFor(() -> screen.findViewById(R.id.targetRow2).getVisibility() == View.VISIBLE, 3000));
        assertEquals(Arrays.asList("Target 1", "Distance (m)", "2.24", "Angle (°)", "26.57", "Speed (m/s)", "2.5"), row(screen, R.id.targetRow1));
        assertEquals(Arrays.asList("Target 2", "Distance (m)", "2.12", "Angle (°)", "-45", "Speed (m/s)", "-1"), row(screen, R.id.targetRow2));
        // With two targets, the third row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.targetRow3).getVisibility());
        CoordinateView view = screen.binding.coordinateView;
        assertEquals(2, view.points.size());
        // The view keeps the raw x and y values, not the metres shown in the rows. They are
        // compared with zero tolerance.
        assertArrayEquals(new float[]{1000, 2000, -1500, 1500},
                new float[]{view.points.get(0).x, view.points.get(0).y, view.points.get(1).x, view.points.get(1).y}, 0f);

        // One target stays: the second row hides with its point.
        module.setTargets(new Target(1000, 2000, 250));
        assertTrue(RadarHost.waitFor(() -> view.points.size() == 1, 3000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.targetRow1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.targetRow2).getVisibility());

        // The targets leave: the rows hide and the view is empty.
        module.setTargets();
        assertTrue(RadarHost.waitFor(() -> screen.findViewById(R.id.targetRow1).getVisibility() == View.GONE, 3000));
        assertTrue(view.points.isEmpty());
    }

    /**
     * Each switch sends three payloads. The first and last are the same for both modes, and only
     * the middle one differs by mode.
     */
    @Test
    public void switchingTheModeSendsItsCommand() {
        Rd03dDataActivity screen = open(new Target(500, 1200, 0));
        tap(screen.findViewById(R.id.rb1));
        assertTrue(toast(R.string.radar_command_send_success));
        assertEquals(Rd03dModule.CMD_SINGLE_TARGET, module.mode);
        assertEquals(Arrays.asList("[-1, 0, 1, 0]", "[-128, 0]", "[-2, 0]"), commands(3));

        // Both toasts carry the same text, so without the reset the earlier toast would satisfy
        // the next wait at once.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.rb2));
        assertTrue(toast(R.string.radar_command_send_success));
        assertEquals(Rd03dModule.CMD_MULTI_TARGET, module.mode);
        // The module keeps every payload it received, so the second switch's three payloads are
        // entries 3 to 5.
        assertEquals(Arrays.asList("[-1, 0, 1, 0]", "[-112, 0]", "[-2, 0]"), commands(6).subList(3, 6));
    }

    /**
     * Reboot sends the same opening payload followed by its own, with no closing payload. The
     * screen then finishes and the module drops its connection.
     */
    @Test
    public void rebootEndsWithSuccessAndClosesTheScreen() {
        Rd03dDataActivity screen = open();
        tap(screen.findViewById(R.id.tvReboot));
        assertTrue(toast(R.string.radar_command_send_success));
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("[-1, 0, 1, 0]", "[-80, 0]"), commands(2));
        assertTrue("the module restarts", RadarHost.waitFor(() -> !module.isConnected(), 2000));
    }

    @Test
    public void refusedConfigurationFailsAndTheScreenStays() {
        Rd03dDataActivity screen = open();
        // With configLocked set, the module refuses the configuration step, so the reboot payload
        // is never sent.
        module.configLocked = true;
        tap(screen.findViewById(R.id.tvReboot));
        assertTrue(toast(R.string.radar_command_send_fail));
        assertFalse(screen.isFinishing());
        assertTrue(module.isConnected());
        assertEquals("no reboot sent, configuration closed", Arrays.asList("[-1, 0, 1, 0]", "[-2, 0]"), commands(2));

        ShadowToast.reset();
        tap(screen.findViewById(R.id.rb1));
        assertTrue(toast(R.string.radar_command_send_fail));
        // The refused switch leaves the module in multi-target mode, the mode it had before the
        // tap.
        assertEquals(Rd03dModule.CMD_MULTI_TARGET, module.mode);
    }
}
