package com.quaverel.radar.rd03l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.host.Screen;
import com.quaverel.host.radar.RadarHost;
import com.quaverel.host.radar.Rd03lModule;
import com.quaverel.radar.RadarFlow;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The phone of the Rd-03L tests: one Rd-03L module in range, its data screen opened from the list. */
final class Rd03lPhone {
    final RadarFlow flow = new RadarFlow();
    Rd03lModule module;
    Rd03lDataActivity data;
    Rd03lParamSettingsActivity settings;
    private final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Start, tap the Rd-03L row, open the screen it starts and wait for the start-up read. */
    Rd03lDataActivity openData() {
        RadarHost.bluetooth(true);
        module = (Rd03lModule) RadarHost.place(new Rd03lModule("Rd-03L_5A21", "C8:2E:18:21:5A:0C"));
        Intent intent = flow.openFromList("Rd-03L");
        assertEquals(Rd03lDataActivity.class.getName(), intent.getComponent().getClassName());
        data = open(Rd03lDataActivity.class, intent);
        assertTrue("start-up read", RadarHost.waitFor(() -> text(data, R.id.tvParams).length() > 0, 5000));
        return data;
    }

    /** "Set params" on the data screen, and the settings screen it starts. */
    Rd03lParamSettingsActivity openSettings() {
        click(data.findViewById(R.id.tvSetParams));
        Intent intent = shadowOf(data).getNextStartedActivity();
        assertEquals(Rd03lParamSettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = open(Rd03lParamSettingsActivity.class, intent);
        RadarHost.waitFor(() -> text(settings, R.id.tvVersion).length() > 0, 4000);
        return settings;
    }

    /** Row {@code position} of the settings list (0 is the header, 1 + gate the gate rows). */
    View row(int position) {
        ViewGroup content = settings.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(position);
    }

    /** Taps a row, types the values into the dialog's inputs in order and confirms. */
    Dialog enter(View row, String... values) {
        click(row);
        Dialog dialog = Screen.topDialog();
        assertNotNull("dialog", dialog);
        int[] inputs = values.length == 1 ? new int[]{R.id.input} : new int[]{R.id.startInput, R.id.endInput};
        for (int i = 0; i < values.length; i++) {
            ((TextView) dialog.findViewById(inputs[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.confirmButton).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Taps a frequency row, checks one of its sheet's buttons and confirms. */
    void pick(int rowId, int buttonId) {
        click(settings.findViewById(rowId));
        Dialog sheet = Screen.topDialog();
        sheet.findViewById(buttonId).performClick();
        sheet.findViewById(R.id.confirmButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the success toast of the write just made. */
    void awaitSuccess() {
        String success = flow.app.getString(R.string.radar_command_send_success);
        assertTrue("write acknowledged: " + ShadowToast.getTextOfLatestToast() + " " + module.commands().size(), RadarHost.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), 5000));
        ShadowToast.reset();
    }

    /** Command word of the last frame the module received. */
    int lastCommand() {
        java.util.List<byte[]> commands = module.commands();
        return com.quaverel.host.radar.RadarModule.commandWord(commands.get(commands.size() - 1));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap as a user makes it: the screens' 600 ms double-tap guard has passed. */
    static void click(View view) {
        RadarHost.settle(650);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(0, controller);
        return controller.get();
    }

    /** The user leaves: the screens close (the data screen drops its manager and the link). */
    void end() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        flow.end();
    }
}
