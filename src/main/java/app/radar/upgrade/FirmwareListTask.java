/*
 * Runs one of three actions on the official firmware activity, chosen by kind. Kind 0 disconnects
 * the activity's HTTP connection if one is set, and kind 1 fires its timeout callback. Any other
 * value fades the progress view out and then detaches it.
 */
package app.radar.upgrade;

import android.animation.ObjectAnimator;

import com.quaverel.radar.upgrade.RadarOfficialFirmwareActivity;

import java.net.HttpURLConnection;

public final class FirmwareListTask implements Runnable {
    public final int kind;
    public final RadarOfficialFirmwareActivity activity;

    public FirmwareListTask(RadarOfficialFirmwareActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RadarOfficialFirmwareActivity radarOfficialFirmwareActivity = this.activity;
                HttpURLConnection httpURLConnection = radarOfficialFirmwareActivity.connection;
                // A null connection is skipped.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                    return;
                }
                return;
            case 1:
                this.activity.timeoutCallback.onTimeout();
                return;
            default:
                RadarOfficialFirmwareActivity radarOfficialFirmwareActivity2 = this.activity;
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(radarOfficialFirmwareActivity2.progressView, "alpha", 1.0f, 0.0f);
                // Fades alpha from 1 to 0 over 240 ms. Removal waits for the end listener, so the
                // fade stays visible instead of the view vanishing at once.
                ofFloat.setDuration(240L);
                ofFloat.addListener(new RemoveViewOnAnimationEnd(radarOfficialFirmwareActivity2));
                ofFloat.start();
                return;
        }
    }
}
