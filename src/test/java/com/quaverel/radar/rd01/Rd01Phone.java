package com.quaverel.radar.rd01;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd01Module;
import com.quaverel.radar.RadarFlow;
import com.quaverel.radarsdk.rd01.Rd01Params;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.radar.ble2.RadarUiTask;

/** The Rd-01 tests' phone: an Rd-01 module in range, its data screen opened from the list, its settings screen. */
final class Rd01Phone {
    final RadarFlow flow = new RadarFlow();
    final Rd01Module module;
    ActivityController<Rd01DataActivity> data;
    ActivityController<Rd01ParamSettingsActivity> settings;

    Rd01Phone() {
        RadarHost.bluetooth(true);
        module = (Rd01Module) RadarHost.place(new Rd01Module("Rd-01_5A17", "C8:2E:18:17:5A:01", -60));
    }

    /** Starts the program, taps the Rd-01 row and shows the screen the list opens. */
    Rd01DataActivity openData() {
        Intent intent = flow.openFromList("Rd-01");
        assertEquals(Rd01DataActivity.class.getName(), intent.getComponent().getClassName());
        data = Robolectric.buildActivity(Rd01DataActivity.class, intent).setup();
        return data.get();
    }

    /**
     * The module's parameters as its read answer would carry them. The app's read starts with a blanked
     * (empty) enter-edit frame that no module answers, so the tests hand the screen what it would have read.
     */
    Rd01Params moduleParams() {
        Rd01Params p = new Rd01Params();
        p.motionSensitivity = module.motionSensitivity.clone();
        p.staticSensitivity = module.staticSensitivity.clone();
        p.motionMaxRangeGate = module.maxMotionGate;
        p.staticMaxRangeGate = module.maxStaticGate;
        p.unmannedDuration = module.unmannedDuration;
        p.gateCount = Rd01Module.GATES;
        return p;
    }

    /** Opens the settings screen the way RadarUiTask(1) does once the data screen knows the parameters. */
    Rd01ParamSettingsActivity openSettings() {
        Rd01DataActivity screen = openData();
        screen.radarParams = moduleParams();
        new RadarUiTask(screen, 1).run();
        settings = Robolectric.buildActivity(Rd01ParamSettingsActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        return settings.get();
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> row(Rd01ParamSettingsActivity screen, int gate) {
        return Screen.texts(((android.view.ViewGroup) screen.findViewById(com.quaverel.assistant.R.id.rv)).getChildAt(gate));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    void end() {
        if (settings != null) settings.pause().stop().destroy();
        if (data != null) data.pause().stop().destroy();
        flow.end();
    }
}
