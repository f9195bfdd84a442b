package com.quaverel.radar.rd03;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03Module;
import com.quaverel.radar.RadarFlow;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.radar.settings.RadarActivityTask;

/** The phone with one Rd-03 module in range: its data screen opened from the list, its settings screen. */
final class Rd03Phone {
    final RadarFlow flow = new RadarFlow();
    Rd03Module module;
    ActivityController<Rd03DataActivity> data;
    ActivityController<Rd03ParamSettingsActivity> settings;

    /** Opens the module's data screen from the radar list and lets its start-up read run out (3 s + 3 s). */
    Rd03DataActivity openData(int gateFlag) {
        return openData(new Rd03Module("Rd-03_2F6C", "C8:2E:18:6C:2F:03", -58, gateFlag));
    }

    Rd03DataActivity openData(Rd03Module placed) {
        RadarHost.bluetooth(true);
        module = (Rd03Module) RadarHost.place(placed);
        data = Robolectric.buildActivity(Rd03DataActivity.class, flow.openFromList("Rd-03")).setup();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        return data.get();
    }

    /**
     * Back from the settings screen: the data screen reads every parameter again in onStart. The
     * flag the app sets once the module acks enable-config is set here, since that frame's payload is
     * blank and the module cannot ack it.
     */
    Rd03DataActivity readParams(int gateFlag) {
        Rd03DataActivity activity = openData(gateFlag);
        activity.pendingReconnect = true;
        data.pause().stop().restart().resume();
        assertTrue("params read", RadarHost.waitFor(() -> text(activity.binding.tvMaxGate).length() > 0, 5000));
        return activity;
    }

    /** The settings screen as RadarActivityTask(1) opens it, with the parameters the data screen read. */
    Rd03ParamSettingsActivity openSettings() {
        Rd03DataActivity activity = readParams(0);
        new RadarActivityTask(activity, 1).run();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        settings = Robolectric.buildActivity(Rd03ParamSettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return settings.get();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    void end() {
        if (settings != null) settings.pause().stop().destroy();
        if (data != null) data.pause().stop().destroy();
        flow.end();
    }
}
