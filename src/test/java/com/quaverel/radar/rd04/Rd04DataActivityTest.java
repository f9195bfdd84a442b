package com.quaverel.radar.rd04;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Job 12: the Rd-04 screen opens from the list on the module's link and releases it when it closes. */
@RunWith(RobolectricTestRunner.class)
public class Rd04DataActivityTest {
    private final RadarFlow flow = new RadarFlow();

    @After
    public void end() {
        flow.end();
    }

    @Test
    public void opensFromTheListAndReleasesTheLink() {
        RadarHost.bluetooth(true);
        Rd04Module module = (Rd04Module) RadarHost.place(new Rd04Module("Rd-04_6B02", "C8:2E:18:02:6B:04"));
        Intent intent = flow.openFromList("Rd-04");
        assertEquals(Rd04DataActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Rd04DataActivity> controller = Robolectric.buildActivity(Rd04DataActivity.class, intent).setup();
        assertEquals("Rd-04_6B02", ((TextView) controller.get().findViewById(R.id.nameText)).getText().toString());
        assertTrue(module.isConnected());

        controller.pause().stop().destroy();
        assertTrue(RadarHost.waitFor(() -> !module.isConnected(), 2000));
    }
}
