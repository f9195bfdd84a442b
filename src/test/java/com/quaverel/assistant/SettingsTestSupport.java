package com.quaverel.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaverel.host.Screen;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Walks the Settings side as a user would: start, agree, Settings button, a row. */
final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** MainActivity from the start, the privacy sheet agreed (first run), then the Settings button. */
    static SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        if (Screen.topDialog() != null) {
            Screen.topDialog().findViewById(R.id.btnRight).performClick();
            ShadowLooper.idleMainLooper();
        }
        main.findViewById(R.id.btnSettings).performClick();
        return follow(main, SettingsActivity.class);
    }

    /** Clicks the view with id on from, and opens the screen it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        return follow(from, screen);
    }

    /** Starts the screen from's last startActivity asked for. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets time pass, 100 ms a step (the app's threads talk to the server meanwhile), until condition holds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting until " + what);
    }

    /** Time passes as for a user between taps (the sheets' buttons ignore taps within 800 ms). */
    static void pause() {
        idleFor(Duration.ofSeconds(1));
    }

    /** The main looper runs what falls due while time passes. */
    static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
