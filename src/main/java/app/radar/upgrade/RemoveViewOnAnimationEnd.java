/*
 * Waits for the progress view fade started in FirmwareListTask to end, then detaches that view
 * from its parent ViewGroup.
 */
package app.radar.upgrade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.quaverel.radar.upgrade.RadarOfficialFirmwareActivity;

public final class RemoveViewOnAnimationEnd extends AnimatorListenerAdapter {
    public final RadarOfficialFirmwareActivity activity;

    public RemoveViewOnAnimationEnd(RadarOfficialFirmwareActivity radarOfficialFirmwareActivity) {
        this.activity = radarOfficialFirmwareActivity;
    }

    /**
     * onAnimationEnd also fires after the animator is cancelled, so the view is detached in that
     * case too. The parent must be a ViewGroup, or the cast throws.
     */
    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        ((ViewGroup) this.activity.progressView.getParent()).removeView(this.activity.progressView);
    }
}
