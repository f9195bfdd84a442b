/*
 * Checks the Rd-03E gesture screen under Robolectric. A simulated module placed through RadarHost
 * reports a gesture value, and the screen shows it as text and on a chart. Four range fields split
 * the values into bands, and each band lights its own icon. A range edit is checked against its
 * left neighbour, either about a second after typing or at once on the Done action. Accepted
 * values are written to preferences, and a newly built screen reads them back.
 */
package com.quaverel.radar.rd03egesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quaverel.assistant.R;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03eGestureModule;
import com.quaverel.radar.RadarFlow;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsUtils;

/** Job 11: the Rd-03E gesture screen opened from the list: the reported gesture and the four ranges. */
@RunWith(RobolectricTestRunner.class)
public class Rd03eGestureDataActivityTest {
    private final RadarFlow flow = new RadarFlow();
    private Rd03eGestureModule module;

    @After
    public void end() {
        flow.end();
    }

    private Rd03eGestureDataActivity open() {
        RadarHost.bluetooth(true);
        // The module starts out reporting 35, so the value of the first frame is known.
        module = (Rd03eGestureModule) RadarHost.place(new Rd03eGestureModule("Rd-03E-Gesture_33C1", "C8:2E:18:C1:33:0E").gesture(35));
        Intent intent = flow.openFromList("Rd-03E-Gesture");
        assertEquals(Rd03eGestureDataActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Rd03eGestureDataActivity.class, intent).setup().get();
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsTheReportedGesture() {
        Rd03eGestureDataActivity screen = open();
        assertTrue(RadarHost.waitFor(() -> "35".equals(screen.binding.valueText.getText().toString()), 3000));
        module.gesture(412);
        assertTrue(RadarHost.waitFor(() -> "412".equals(screen.binding.valueText.getText().toString()), 3000));
        // Both 35 and 412 have been added to the chart's entries by now.
        assertTrue("the chart holds the values", screen.entries.size() >= 2);
        // This checks identity, not equality: the chart's first data set holds the screen's own
        // entries list, so points appended to that list show up in the chart.
        assertTrue(screen.binding.chart.getData().getDataSetByIndex(0).getValues() == screen.entries);
    }

    @Test
    public void rangesStayAscending() {
        // The values restored below show that the fields start at 20, 40, 60 and 80.
        Rd03eGestureDataActivity screen = open();
        // Typed below its left neighbour (20): a second later it is refused and 40 comes back.
        screen.binding.rangeTwo.setText("10");
        // Moving the main looper's clock forward by a second runs the delayed check that the edit
        // scheduled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.radar_input_must_be_greater_than_left), toast());
        assertEquals("40", text(screen.binding.rangeTwo));

        // In order: kept, and stored for the next time the screen opens.
        screen.binding.rangeTwo.setText("50");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(50, screen.lightOnRange2);
        // The default here is 0, so a pass shows that 50 was actually written.
        assertEquals(50, PrefsUtils.getPreferences(screen).getInt("LIGHT_ON_RANGE_2", 0));

        // Range 4 equal to range 3, then Done: refused at once, 80 restored, nothing stored.
        ShadowToast.reset();
        EditText four = screen.binding.rangeFour;
        four.requestFocus();
        four.setText("60");
        // Done runs the check at once instead of waiting for the delayed one.
        four.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(screen.getString(R.string.radar_input_must_be_greater_than_left), toast());
        assertEquals("80", text(four));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Running the delayed check afterwards must not toast a second time.
        assertEquals("one refusal only", 1, ShadowToast.shownToastCount());
        // The default 80 equals the restored value, so this only proves that 60 was not written.
        assertEquals(80, PrefsUtils.getPreferences(screen).getInt("LIGHT_ON_RANGE_4", 80));

        // Built without an intent, this screen reads range 2 back from the preferences written
        // above.
        Rd03eGestureDataActivity again = Robolectric.buildActivity(Rd03eGestureDataActivity.class).setup().get();
        assertEquals("50", text(again.binding.rangeTwo));
    }

    private static int icon(android.widget.ImageView light) {
        // Robolectric records the resource id each drawable was created from, which lets the tests
        // compare icons by id.
        return org.robolectric.Shadows.shadowOf(light.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theLightsFollowTheRanges() {
        Rd03eGestureDataActivity screen = open();
        module.gesture(50);
        assertTrue("inside the second band (40-60)", RadarHost.waitFor(() -> "50".equals(screen.binding.valueText.getText().toString()), 3000));
        assertEquals(R.drawable.radar_light_off, icon(screen.binding.firstLight));
        assertEquals(R.drawable.radar_target_yellow_ic, icon(screen.binding.secondLight));

        screen.binding.rangeTwo.setText("55");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The value 50 now falls below range 2 (55), so the first light takes the moving-target
        // icon and the second light goes off.
        assertTrue("range 2 raised above it", RadarHost.waitFor(() -> icon(screen.binding.firstLight) == R.drawable.radar_moving_target_ic, 3000));
        assertEquals(R.drawable.radar_light_off, icon(screen.binding.secondLight));
    }
}
