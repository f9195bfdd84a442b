/*
 * Robolectric tests of the main screen's start. Each test builds the activity, drains the main
 * looper, and then drives it through the sheet Screen.topDialog returns and the last permission
 * request the shadow recorded. They check that agreeing stores the privacy flag and shows the
 * radar list, and that disagreeing finishes the activity. They also check that a denied permission
 * shows the not-granted sheet and continues, and that nothing starts before consent and
 * permissions are asked once. Progress is read from the activity's step field, which reaches 3
 * once the lists' own checks begin.
 */
package com.quaverel.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.radar.ble.BleConnection;

import prefs.PrefsUtils;

/** Job 1, the start: privacy agreement, Bluetooth permissions, the two lists. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs create, start and resume. Idling the looper then runs anything posted during
     * those callbacks before the test looks at the screen.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Answers every permission in the most recent request with the same result through the
     * activity's own callback, then drains the looper so any sheet or step that follows is in
     * place. Fails if no request was made.
     */
    private static void answerPermissions(MainActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permissions were requested", request);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void agreeStoresTheFlagAndShowsTheRadarList() {
        MainActivity activity = start();
        Dialog sheet = Screen.topDialog();
        assertNotNull(sheet);
        assertTrue(Screen.texts(sheet.getWindow().getDecorView()).contains(activity.getString(R.string.privacy_agreement_title)));

        sheet.findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        assertTrue(PrefsUtils.getPreferences(activity).getBoolean("UserAgreedToPrivacyPolicy", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radarContainer).getVisibility());
        assertNotNull("the radar list is in the window", activity.findViewById(R.id.radarContainer).findViewById(R.id.rv));

        // Granting all permissions moves the start chain on to step 3.
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("the chain went on to the lists' own checks", 3, activity.step);
    }

    @Test
    public void disagreeFinishes() {
        MainActivity activity = start();
        Screen.topDialog().findViewById(R.id.btnLeft).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PrefsUtils.getPreferences(activity).getBoolean("UserAgreedToPrivacyPolicy", false));
    }

    @Test
    public void deniedBluetoothShowsTheNotGrantedSheetAndGoesOn() {
        // Storing the flag before the activity starts skips the privacy sheet. commit writes
        // synchronously, so the value is already there when the activity is created.
        PrefsUtils.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("UserAgreedToPrivacyPolicy", true).commit();
        MainActivity activity = start();
        assertNull("no privacy sheet once agreed", Screen.topDialog());
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        Dialog sheet = Screen.topDialog();
        assertNotNull(sheet);
        assertTrue(Screen.texts(sheet.getWindow().getDecorView()).contains(activity.getString(R.string.radar_permission_not_granted_title)));
        // The left button closes the not-granted sheet and lets the chain go on without the
        // permission.
        sheet.findViewById(R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.step);
    }

    @Test
    public void nothingStartsBeforeAgreeAndBluetoothIsAskedOnce() {
        // Bluetooth is reported off and the scan flag is cleared, so any scan or activity start
        // before Agree would show up in the assertions below.
        RadarHost.bluetooth(false);
        BleConnection.Scanner.scanning = false;
        MainActivity activity = start();
        assertNull("no activity before Agree", shadowOf(activity).getNextStartedActivity());
        assertFalse("no scan before Agree", BleConnection.Scanner.scanning);
        assertNull("no list before Agree", activity.findViewById(R.id.rv));

        Screen.topDialog().findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        Screen.topDialog().findViewById(R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, activity.step);
        // The recorded request being the very same object shows that declining did not trigger a
        // second request.
        assertSame("no second permission request", asked, shadowOf(activity).getLastRequestedPermission());
    }
}
