/*
 * Exercises the NFC tab end to end against simulated lights. A tag intent opens setup, the Wi-Fi
 * sheet sends credentials, and the light is stored in the app's device table, then found on the
 * LAN, switched, shown offline when it leaves, and removed. NfcPhone holds the shared state: the
 * application, the running main activity, and helpers to tap tags, fill sheets and read rows and
 * stored macs. Network replies arrive on other threads, so checks poll with waitFor, which
 * advances the main looper in 50 ms steps for up to 10 s.
 */
package com.quaverel.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Switch;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.light.SmartLight;

import app.nfc.registry.DeviceRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15-19: a smart light tagged, provisioned, found on the LAN, switched, lost and removed. */
@RunWith(RobolectricTestRunner.class)
public class NfcLightTest {
    private NfcPhone phone;
    private SmartLight light;

    @Before
    public void placeLight() throws Exception {
        phone = new NfcPhone();
        // The mac is given upper case without colons, while tag() writes it lower case with
        // colons. Stored macs are then asserted in upper case, so converting between the two forms
        // is under test too.
        light = new SmartLight(phone.app, "A1B2C3D4E5F6", NfcPhone.LAN, NfcPhone.PASSWORD).pointAppHere(phone.app);
    }

    @After
    public void removeLight() {
        // @After removes whatever the light field holds last, so tests that replace the light
        // reassign this field.
        light.leave();
    }

    private String text(int id) {
        // Resolves strings through the activity, so expected texts follow the app's current
        // language.
        return phone.activity.getString(id);
    }

    @Test
    public void unknownTagLeadsThroughTheWifiSheetToAStoredOnlineLight() {
        phone.start();
        phone.tag(light);
        // A mac the app has not stored opens the new-device sheet, and its right button leads on
        // to the Wi-Fi sheet.
        assertTrue(phone.sheetTexts().contains(text(R.string.nfc_new_device_title)));
        phone.sheet().findViewById(R.id.btnRight).performClick();
        assertTrue(phone.sheetTexts().contains(text(R.string.nfc_wlan_title)));
        phone.enterWifi(NfcPhone.LAN, NfcPhone.PASSWORD);

        phone.waitFor("success", () -> phone.sheetTexts().contains(text(R.string.network_configing_success)));
        // The first message the light received carries the SSID as a JSON field.
        assertTrue(light.received().get(0).contains("\"ssid\":\"HomeNet\""));
        assertEquals(Collections.singletonList("A1B2C3D4E5F6"), phone.storedMacs());
        // Row 0 must hold exactly the name and the online status, nothing more.
        phone.waitFor("the light online", () -> phone.rowTexts(0).equals(Arrays.asList(text(R.string.light), text(R.string.online))));
        // get_status is sent only once discovery has found the light's LAN address, which is why
        // it has a wait of its own.
        phone.waitFor("its status asked", () -> light.received().toString().contains("get_status"));
    }

    @Test
    public void credentialsWithQuotesSlashesAndBackslashesReachTheLightAsTyped() throws Exception {
        String ssid = "Home \"Net\"";
        // The password mixes a quote, a slash and backslashes. The replacement light is built with
        // these exact values, and the only check is that setup reaches success.
        String password = "pa\"ss\\/wo\\rd";
        // The light from @Before leaves first, so only the replacement answers.
        light.leave();
        light = new SmartLight(phone.app, "A1B2C3D4E5F6", ssid, password).pointAppHere(phone.app);
        phone.start();
        phone.tag(light);
        phone.sheet().findViewById(R.id.btnRight).performClick();
        phone.enterWifi(ssid, password);
        phone.waitFor("success", () -> phone.sheetTexts().contains(text(R.string.network_configing_success)));
    }

    @Test
    public void provisioningOnAPhoneBelowApi29WithASavedNetworkSucceedsAndKeepsIt() {
        WifiManager wifi = phone.app.getSystemService(WifiManager.class);
        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration holds the SSID wrapped in quotes, so this entry names the same LAN the
        // setup uses.
        saved.SSID = "\"" + NfcPhone.LAN + "\"";
        wifi.addNetwork(saved);
        phone.start();
        phone.tag(light);
        phone.sheet().findViewById(R.id.btnRight).performClick();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 28 only around the setup. It is restored in finally, so a failed
        // wait cannot leave later tests on level 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            phone.enterWifi(NfcPhone.LAN, NfcPhone.PASSWORD);
            phone.waitFor("success", () -> phone.sheetTexts().contains(text(R.string.network_configing_success)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Collections.singletonList("A1B2C3D4E5F6"), phone.storedMacs());
        // Still exactly one configured network: the saved entry is kept and no second copy is
        // added.
        assertEquals(1, wifi.getConfiguredNetworks().size());
    }

    @Test
    public void theSameTagAgainOpensTheControlDialog() {
        // provision ends back on the list with the light online, so the next tag finds a known
        // mac.
        phone.start().provision(light);
        phone.tag(light);
        assertTrue(phone.sheetTexts().contains(text(R.string.ctrl_device)));
        // The control sheet carries an on/off Switch instead of the setup steps.
        assertTrue(phone.sheet().findViewById(R.id.swc) instanceof Switch);
    }

    @Test
    public void switchingFromTheRowAndTheDialogSwitchesTheLight() {
        phone.start().provision(light);
        // A freshly provisioned light starts off.
        assertEquals(R.drawable.power_off, phone.powerIcon(0));
        phone.row(0).findViewById(R.id.ivSwitch).performClick();
        // Waits for both the light's state and the success toast, since either may arrive first.
        phone.waitFor("the light on", () -> light.switchState == 1 && text(R.string.controlSuccess).equals(ShadowToast.getTextOfLatestToast()));
        // Runs the posted row update before the icon is read.
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.power_on, phone.powerIcon(0));

        phone.row(0).performClick();
        Switch swc = phone.sheet().findViewById(R.id.swc);
        // The dialog's switch mirrors the state that was set from the row.
        assertTrue(swc.isChecked());
        swc.performClick();
        phone.waitFor("the light off", () -> light.switchState == 0);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.power_off, phone.powerIcon(0));
    }

    @Test
    public void aServiceRenamedOnTheLanLeavesTheLightToBeFound() {
        phone.start();
        NsdServiceInfo renamed = new NsdServiceInfo();
        // A name in the service's format, but carrying another mac and a " (2)" suffix.
        renamed.setServiceName("light_0A0B0C0D0E0F_127.0.0.1_602 (2)");
        ShadowNsdManager nsd = Shadow.extract(phone.app.getSystemService(NsdManager.class));
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners(DeviceRegistry.SERVICE_TYPE);
        // Ensures discovery has started; otherwise the injected service would reach no listener
        // and the test would show nothing.
        assertFalse(listeners.isEmpty());
        // Every listener for the service type receives the renamed service, and provisioning
        // afterwards must still find the real light.
        listeners.forEach(listener -> listener.onServiceFound(renamed));
        phone.provision(light);
    }

    @Test
    public void aLightLeavingTheLanShowsOffline() {
        phone.start().provision(light);
        // Offline must follow from the light leaving alone, with no action taken in the app.
        light.leave();
        phone.waitFor("offline", () -> phone.rowTexts(0).contains(text(R.string.offline)));
    }

    @Test
    public void selectModeAndDeleteRemoveTheLightAndUnbindIt() throws Exception {
        phone.start().provision(light);
        // A long press enters select mode, which shows the remove action.
        phone.row(0).performLongClick();
        ShadowLooper.idleMainLooper();
        phone.nfcList().findViewById(R.id.tvRemove).performClick();
        // Confirms the removal sheet.
        phone.sheet().findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();

        // row(0) is null once the list has no children.
        assertEquals(null, phone.row(0));
        assertTrue(Screen.texts(phone.nfcList()).contains(text(R.string.nfc_empty_device)));
        assertTrue(phone.storedMacs().isEmpty());
        // Unbinding reaches the light in the background, hence the wait.
        phone.waitFor("unbind_device", () -> !light.bound && light.received().toString().contains("unbind_device"));
        // Another light joining the LAN: the removed one is asked nothing more.
        int before = light.received().size();
        SmartLight other = new SmartLight(phone.app, "0A0B0C0D0E0F", NfcPhone.LAN, NfcPhone.PASSWORD);
        other.pointAppHere(phone.app);
        phone.provision(other);
        assertEquals(before, light.received().size());
        other.leave();
    }

    @Test
    public void anEmptySsidEndsInTheFailureState() {
        phone.start();
        phone.tag(light);
        phone.sheet().findViewById(R.id.btnRight).performClick();
        phone.enterWifi("", NfcPhone.PASSWORD);
        // Checked without waiting: an empty SSID fails at once, and nothing is sent.
        assertTrue(phone.sheetTexts().contains(text(R.string.network_configing_fail)));
        assertTrue(light.received().isEmpty());
    }

    @Test
    public void aProvisioningWithNoAnswerEndsInTheTimeoutFailure() {
        // The light leaves before setup, so no reply ever comes.
        light.leave();
        phone.start();
        phone.tag(light);
        phone.sheet().findViewById(R.id.btnRight).performClick();
        phone.enterWifi(NfcPhone.LAN, NfcPhone.PASSWORD);
        // A task due more than 100,000 ms ahead shows the long setup timeout has been scheduled.
        phone.waitFor("the wait started", () -> ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis() > 100000);
        // At 119 s the failure is not yet shown; after 2 s more, 121 s in all, it is. So the
        // timeout falls between the two.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        assertFalse(phone.sheetTexts().contains(text(R.string.network_configing_fail)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(phone.sheetTexts().contains(text(R.string.network_configing_fail)));
        // Set up again: the Wi-Fi sheet, and the tag is read again.
        phone.sheet().findViewById(R.id.btnRight).performClick();
        assertTrue(phone.sheetTexts().contains(text(R.string.nfc_wlan_title)));
    }

    @Test
    public void aWrongPasswordThenTheRightOneStoresTheLightOnce() {
        phone.start();
        phone.tag(light);
        phone.sheet().findViewById(R.id.btnRight).performClick();
        phone.enterWifi(NfcPhone.LAN, "wrong");
        phone.waitFor("the failure", () -> phone.sheetTexts().contains(text(R.string.network_configing_fail)));
        // Retries from the failure sheet, which leads back to the Wi-Fi sheet.
        phone.sheet().findViewById(R.id.btnRight).performClick();
        phone.enterWifi(NfcPhone.LAN, NfcPhone.PASSWORD);
        phone.waitFor("success", () -> phone.sheetTexts().contains(text(R.string.network_configing_success)));
        phone.waitFor("its status asked", () -> light.received().toString().contains("get_status"));
        // An extra second lets any late duplicate insert or row appear before the counts are
        // checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("A1B2C3D4E5F6"), phone.storedMacs());
        // A second row would mean the retry added the light twice.
        assertEquals(null, phone.row(1));
    }

    @Test
    public void aLightAnnouncedInLowerCaseStaysOfflineWhenAnotherIsFound() throws Exception {
        light.leave();
        // The same mac in lower case. tag() lowercases it anyway, so the difference lies only in
        // what the light itself reports.
        SmartLight lower = new SmartLight(phone.app, "a1b2c3d4e5f6", NfcPhone.LAN, NfcPhone.PASSWORD).pointAppHere(phone.app);
        phone.start().provision(lower);
        lower.leave();
        phone.waitFor("offline", () -> phone.rowTexts(0).contains(text(R.string.offline)));
        SmartLight other = new SmartLight(phone.app, "0A0B0C0D0E0F", NfcPhone.LAN, NfcPhone.PASSWORD).pointAppHere(phone.app);
        // Another light is set up while the first one is offline.
        phone.tag(other);
        phone.sheet().findViewById(R.id.btnRight).performClick();
        phone.enterWifi(NfcPhone.LAN, NfcPhone.PASSWORD);
        phone.waitFor("the other light found", () -> other.received().toString().contains("get_status"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(phone.rowTexts(1).contains(text(R.string.online)));
        // Finding the other light must not bring the departed one back online.
        assertTrue("the departed light stays offline", phone.rowTexts(0).contains(text(R.string.offline)));
        other.leave();
    }
}
