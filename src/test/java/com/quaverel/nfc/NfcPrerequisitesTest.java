/*
 * Drives the NFC tab's prerequisite sheets on a simulated phone and checks which sheet follows
 * each answer. Each test starts an NfcPhone, taps the shown sheet's left button and idles the main
 * looper so the next step has run before it asserts on the sheet's texts. answerLocation answers
 * the location permission prompt the way a user would.
 */
package com.quaverel.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.quaverel.assistant.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Job 16's prerequisite sheets, in the order the NFC tab walks them. */
@RunWith(RobolectricTestRunner.class)
public class NfcPrerequisitesTest {

    /**
     * Checks that the last request asked for exactly fine then coarse location, then answers it
     * with the two given results. The results array lines up with requestedPermissions by index,
     * so fine must come first and coarse second, or each answer would go to the wrong permission.
     */
    private static void answerLocation(NfcPhone phone, int fine, int coarse) {
        ShadowActivity.PermissionsRequest request = shadowOf(phone.activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.requestedPermissions));
        phone.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{fine, coarse});
        // Idling runs the posted work, so the sheet that follows the answer is already showing
        // when the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nfcOffThenApproximateLocationThenLocationOff() {
        NfcPhone phone = new NfcPhone(false, false).start();
        assertTrue(phone.sheetTexts().contains(phone.activity.getString(R.string.not_enable_nfc_title)));
        // The left button leaves the NFC sheet and moves the chain on to the location permission
        // request.
        phone.sheet().findViewById(R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        // Approximate location only is enough: no "not granted" sheet, the chain goes on.
        answerLocation(phone, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertTrue(phone.sheetTexts().contains(phone.activity.getString(R.string.not_enable_location_title)));
    }

    @Test
    public void noNfcThenLocationRefused() {
        NfcPhone phone = new NfcPhone(false, true);
        // Hardware absence is set after construction but before start, so the first check already
        // sees no NFC and shows the not-supported sheet.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        phone.start();
        assertTrue(phone.sheetTexts().contains(phone.activity.getString(R.string.not_support_nfc_title)));
        phone.sheet().findViewById(R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        // Refusing both fine and coarse, unlike the approximate-only case, leads to the
        // not-granted sheet.
        answerLocation(phone, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertTrue(phone.sheetTexts().contains(phone.activity.getString(R.string.not_granted_location_permission_title)));
        phone.sheet().findViewById(R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the not-granted sheet ends the chain with no sheet left showing.
        assertEquals(null, phone.sheet());
    }
}
