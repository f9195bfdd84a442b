// Host side: starts the program (MainActivity) under Robolectric as a phone would, prints what the
// screen shows and saves a PNG of it under target/. Run by the README's start command.
package com.quaverel.host;

import android.app.Dialog;

import com.quaverel.assistant.MainActivity;
import com.quaverel.assistant.R;
import com.quaverel.host.light.SmartLight;
import com.quaverel.host.radar.RadarHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        RadarHost.start();
        SmartLight light = new SmartLight(RuntimeEnvironment.getApplication(), "A1B2C3D4E5F6", "HomeNet", "secret").pointAppHere(RuntimeEnvironment.getApplication());
        System.out.println("== smart light " + light.mac + " waits for provisioning on 127.0.0.1:" + light.setupSocket.getLocalPort() + " (Wi-Fi HomeNet / secret)");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = Screen.topDialog();
        if (dialog != null) {
            System.out.println("== screen before the agreement: " + Screen.texts(activity.getWindow().getDecorView()));
            System.out.println("== sheet on top: " + Screen.texts(dialog.getWindow().getDecorView()));
            Screen.savePng(dialog.getWindow().getDecorView(), new File("target/start-sheet.png"));
            System.out.println("== tapping Agree and granting the Bluetooth permissions");
            dialog.findViewById(R.id.btnRight).performClick();
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
        }
        RadarHost.settle(1500);
        System.out.println("== screen: " + Screen.texts(activity.getWindow().getDecorView()));
        Screen.savePng(activity.getWindow().getDecorView(), new File("target/start.png"));
        System.out.println("== saved target/start.png" + (dialog != null ? " and target/start-sheet.png" : ""));
    }
}
