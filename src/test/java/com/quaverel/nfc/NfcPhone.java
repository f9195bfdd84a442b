package com.quaverel.nfc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaverel.assistant.MainActivity;
import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.light.SmartLight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The phone of the NFC tests: its NFC, location and Wi-Fi, the start, tags, sheets and the device rows. */
final class NfcPhone {
    static final String LAN = "HomeNet";
    static final String PASSWORD = "secret";

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** NFC present (on or off), location service on or off; Bluetooth permissions granted. */
    NfcPhone(boolean nfcOn, boolean locationOn) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(nfcOn);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(locationOn);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** NFC on, location granted and on. */
    NfcPhone() {
        this(true, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the program, agrees to the privacy agreement and taps the NFC tab. */
    NfcPhone start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        sheet().findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabNfc).performClick();
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** Holds a tag carrying the light's mac (written with colons, lower case) to the phone. */
    void tag(SmartLight light) {
        String mac = light.mac.toLowerCase().replaceAll("(..)(?!$)", "$1:");
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{
                new NdefMessage(NdefRecord.createUri("https://tag.example/d?mac=" + mac + "&product=light"))});
        controller.newIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    /** On the Wi-Fi sheet: types the network and password and taps the right button. */
    void enterWifi(String ssid, String password) {
        ((EditText) sheet().findViewById(R.id.etSsid)).setText(ssid);
        ((EditText) sheet().findViewById(R.id.etPwd)).setText(password);
        sheet().findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Tag, "set up", the LAN's credentials, until the light shows online; then back to the list. */
    void provision(SmartLight light) {
        tag(light);
        sheet().findViewById(R.id.btnRight).performClick();
        enterWifi(LAN, PASSWORD);
        waitFor("the light online in the list", () -> rowTexts(0).contains(activity.getString(R.string.online))
                && sheetTexts().contains(activity.getString(R.string.network_configing_success)));
        // The row is online from the setup reply; the light's LAN address comes later, from discovery
        // (then get_status): wait for that answer, or a switch tapped now is not sent, or is overtaken.
        waitFor("its status answered", () -> light.received().toString().contains("get_status")
                && activity.nfcFragment.udpClient.callbacks.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        sheet().findViewById(R.id.btnLeft).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the looper run in steps of 50 ms (its clock following real time) until cond holds. */
    void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("waiting for " + what, cond.getAsBoolean());
    }

    Dialog sheet() {
        return Screen.topDialog();
    }

    List<String> sheetTexts() {
        Dialog sheet = sheet();
        return sheet == null ? new ArrayList<>() : Screen.texts(sheet.getWindow().getDecorView());
    }

    View nfcList() {
        return activity.findViewById(R.id.nfcContainer);
    }

    View row(int i) {
        return ((ViewGroup) nfcList().findViewById(R.id.rv)).getChildAt(i);
    }

    List<String> rowTexts(int i) {
        View row = row(i);
        return row == null ? new ArrayList<>() : Screen.texts(row);
    }

    int powerIcon(int i) {
        return shadowOf(((ImageView) row(i).findViewById(R.id.ivSwitch)).getDrawable()).getCreatedFromResId();
    }

    /** The macs stored in the app's device table. */
    List<String> storedMacs() {
        List<String> macs = new ArrayList<>();
        try (Cursor cursor = activity.nfcFragment.devicesHelper.getReadableDatabase().rawQuery("select mac from device", null)) {
            while (cursor.moveToNext()) {
                macs.add(cursor.getString(0));
            }
        }
        return macs;
    }
}
