/*
 * Opens the Rd-04 screen from the radar list against one simulated module. It checks that the
 * module's name, a reported distance and the moving-target icon appear. It then checks that a
 * reboot tap is acknowledged, closes the screen, counts one reboot on the module and ends the
 * module's link.
 */
package com.quaverel.radar.rd04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd04Module;
import com.quaverel.radar.RadarFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the Rd-04 screen from the list: the module's reports and its reboot. */
@RunWith(RobolectricTestRunner.class)
public class Rd04DataActivityTest {
    private final RadarFlow flow = new RadarFlow();

    @After
    public void end() {
        // Ends the list flow after each test.
        flow.end();
    }

    @Test
    public void reportsShowTheDistanceAndRebootRestartsTheModule() {
        RadarHost.bluetooth(true);
        Rd04Module module = (Rd04Module) RadarHost.place(new Rd04Module("Rd-04_6B02", "C8:2E:18:02:6B:04"));
        Intent intent = flow.openFromList("Rd-04");
        assertEquals(Rd04DataActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Rd04DataActivity> controller = Robolectric.buildActivity(Rd04DataActivity.class, intent).setup();
        Rd04DataActivity screen = controller.get();
        assertEquals("Rd-04_6B02", ((TextView) screen.findViewById(R.id.nameText)).getText().toString());
        TextView distance = screen.findViewById(R.id.tvDistance);
        // The distance label shows the module's reportedCm as a bare number, which proves a report
        // was received and drawn.
        assertTrue("a report's distance", RadarHost.waitFor(() -> distance.getText().toString().equals(String.valueOf(module.reportedCm)), 3000));
        assertEquals(R.drawable.radar_moving_target_ic, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.ivState)).getDrawable()).getCreatedFromResId());

        // The screen must finish only after the module acknowledges the reboot, with the success
        // toast as the last one shown.
        screen.findViewById(R.id.tvReboot).performClick();
        assertTrue("closed on success", RadarHost.waitFor(screen::isFinishing, 3000));
        assertEquals(screen.getString(R.string.radar_command_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, module.reboots);
        assertTrue("the module restarts", RadarHost.waitFor(() -> !module.isConnected(), 2000));
        // The screen is taken through pause, stop and destroy here, because the @After method only
        // ends the flow.
        controller.pause().stop().destroy();
    }
}
