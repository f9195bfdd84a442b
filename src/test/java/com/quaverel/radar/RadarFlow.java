package com.quaverel.radar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.quaverel.assistant.MainActivity;
import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.radar.ble.BleConnection;

/**
 * The phone of the radar tests: its answers to the permission and location questions, the start,
 * the radar list and its rows. Place modules (RadarHost) first; call {@link #end()} in @After.
 */
public final class RadarFlow {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** Bluetooth and location permissions granted, location on (each test is a fresh app process). */
    public RadarFlow() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        BleConnection.Scanner.scanning = false;
        BleConnection.activeInstance = null;
    }

    /** Starts the program and agrees to the privacy agreement. */
    public RadarFlow start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        Screen.topDialog().findViewById(R.id.btnRight).performClick();
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** Starts, waits for the row whose name starts with the prefix, taps it and returns the screen it opens. */
    public Intent openFromList(String namePrefix) {
        start();
        tap(namePrefix);
        assertTrue("connected to " + namePrefix, RadarHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the row, lets the 600 ms tap guard pass, taps it. */
    public void tap(String namePrefix) {
        View row = waitForRow(namePrefix);
        RadarHost.settle(700);
        row.performClick();
    }

    public View waitForRow(String namePrefix) {
        View[] found = new View[1];
        RadarHost.waitFor(() -> (found[0] = row(namePrefix)) != null, 5000);
        assertNotNull("row " + namePrefix, found[0]);
        return found[0];
    }

    public View row(String namePrefix) {
        for (int i = 0; i < list().getChildCount(); i++) {
            List<String> texts = Screen.texts(list().getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).startsWith(namePrefix)) return list().getChildAt(i);
        }
        return null;
    }

    public List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) rows.add(Screen.texts(list().getChildAt(i)));
        return rows;
    }

    public ViewGroup list() {
        return activity.findViewById(R.id.radarContainer).findViewById(R.id.rv);
    }

    /** The header: search text and cancel / search-again text. */
    public List<String> header() {
        return java.util.Arrays.asList(text(R.id.tvSearch), text(R.id.tvCancel));
    }

    public String text(int id) {
        return ((android.widget.TextView) activity.findViewById(R.id.radarContainer).findViewById(id)).getText().toString();
    }

    /** The user leaves the program; the modules go away. */
    public void end() {
        if (controller != null) controller.pause().stop().destroy();
        if (BleConnection.activeInstance != null) BleConnection.activeInstance.disconnectSafe();
        RadarHost.reset();
    }
}
