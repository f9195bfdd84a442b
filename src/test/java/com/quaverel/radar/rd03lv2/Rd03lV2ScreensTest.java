package com.quaverel.radar.rd03lv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03lV2Module;
import com.quaverel.radar.Rd03lv2.Rd03lV2DataActivity;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;
import com.quaverel.radarsdk.SdkCaller;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2CmdUtils;
import com.quaverel.radarsdk.rd03lv2.Rd03lV2Params;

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

import chartdata.ChartData;
import chartdata.ChartEntry;

/**
 * GUIDE job 20: the Rd-03L V2 screens, which nothing in the app opens, started the way a caller would
 * after connecting the SDK's RadarBLEManager to a module.
 */
@RunWith(RobolectricTestRunner.class)
public class Rd03lV2ScreensTest {
    private final SdkCaller caller = new SdkCaller();
    private final Rd03lV2Module module = new Rd03lV2Module("Rd-03L_V2_5A1C", "C8:2E:18:1C:5A:31");
    private ActivityController<?> screen;

    @Before
    public void connect() {
        caller.connect(module, Rd03lV2CmdUtils::isReportingData, 10000);
        assertEquals(Arrays.asList(0), caller.codes);
    }

    @After
    public void end() {
        if (screen != null) screen.pause().stop().destroy();
        SdkCaller.end();
    }

    @Test
    public void dataScreenShowsLiveReportsWhileTheBlankedParamReadFails() {
        ActivityController<Rd03lV2DataActivity> c = Robolectric.buildActivity(Rd03lV2DataActivity.class);
        screen = c;
        Rd03lV2DataActivity a = c.setup().get();
        assertEquals(module.name, a.getTitle().toString());
        TextView distance = a.binding.distanceLabel;
        assertTrue(RadarHost.waitFor(() -> a.distanceValues.size() >= 3, 2000));
        // The module's person stands 0.5 m to 4 m away, on 10 cm steps; the newest report is shown.
        float newest = ((ChartEntry) a.distanceValues.get(a.distanceValues.size() - 1)).getY();
        assertEquals(a.numberFormat.format(newest + 0.0001F) + " m", distance.getText().toString());
        assertTrue(newest >= 0.5f && newest <= 4f && Math.round(newest * 100) % 10 == 0);
        assertTrue("180 cm shows 1.8 m", RadarHost.waitFor(() -> "1.8 m".equals(distance.getText().toString()), 3000));
        assertEquals(a.distanceValues, ((ChartData) a.distanceChart.getData()).getDataSetByIndex(0).getEntries());
        assertEquals(R.drawable.radar_moving_target_ic, shadowOf(a.radarImage.getDrawable()).getCreatedFromResId());

        // The start-up read begins with the blanked edit-mode frame: no answer, failure after 3 s.
        assertTrue(RadarHost.waitFor(() -> "Command failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3500));
        assertEquals(0, module.commands().get(0).length);
        assertNull(a.params);
        assertNull(a.energyChart.getData());

        module.dropLink();
        assertTrue(RadarHost.waitFor(() -> a.bleManager.isDisconnected(), 1000));
        assertEquals(a.getString(R.string.radar_le_reconnected_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsScreenShowsTheParamsAndARowWriteEndsInFailure() {
        Rd03lV2Params p = new Rd03lV2Params();
        p.farthestRangeGate = module.maxGate * Rd03lV2Params.GATE_RESOLUTION;
        p.nearestRangeGate = module.minGate * Rd03lV2Params.GATE_RESOLUTION;
        p.unmannedReportTime = module.delay;
        p.statusReportingFrequency = module.statusHz10 / 10f;
        p.distanceReportingFrequency = module.distanceHz10 / 10f;
        p.responseSpeed = module.speed;
        p.triggerThreshold = module.thresholds.clone();
        p.maintainThreshold = module.snr.clone();
        Intent intent = new Intent(caller.app, Rd03lV2ParamSettingsActivity.class).putExtra("params", p);
        ActivityController<Rd03lV2ParamSettingsActivity> c = Robolectric.buildActivity(Rd03lV2ParamSettingsActivity.class, intent);
        screen = c;
        Rd03lV2ParamSettingsActivity a = c.setup().get();
        ViewGroup list = (ViewGroup) a.binding.root.getParent();
        assertEquals(17, list.getChildCount());
        assertEquals(Arrays.asList("Unmanned duration (s)", "30", "Normal", "Fast"), Screen.texts(a.binding.root).subList(0, 4));
        assertEquals("11.2", a.binding.farthestRangeValue.getText().toString());
        assertEquals(R.id.rbFast, a.binding.radioSpeed.getCheckedRadioButtonId());
        assertEquals(Arrays.asList("Gate 15: trigger 20, maintain 7"), Screen.texts(list.getChildAt(16)));

        RadarHost.settle(700);
        a.binding.buttonOne.performClick();
        AlertDialog dialog = (AlertDialog) Screen.topDialog();
        EditText input = editText(dialog.getWindow().getDecorView());
        input.setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RadarHost.waitFor(() -> "Command failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 3500));
        List<byte[]> sent = module.commands();
        assertEquals(0, sent.get(sent.size() - 1).length);
        assertEquals("30", a.binding.unmannedTimeValue.getText().toString());
        assertEquals(30, module.delay);
        // The speed radio: the write fails, so the radio goes back to the kept speed.
        a.binding.radioSpeed.check(R.id.rbNormal);
        assertTrue(RadarHost.waitFor(() -> a.binding.radioSpeed.getCheckedRadioButtonId() == R.id.rbFast, 3500));
        // The version query is blanked too: its timeout leaves the version empty.
        assertEquals("", a.binding.versionValue.getText().toString());
    }

    private static EditText editText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
