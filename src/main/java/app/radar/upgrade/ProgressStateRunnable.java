/*
 * Applies one of four updates to the progress activity, selected by kind. Kind 0 hides the failure
 * view and the retry and cancel buttons, 1 shows the connect-success status, 2 stops the transfer
 * controller, and any other value fires the timeout callback. Kind 0 matches the default branch of
 * ProgressUiRunnable.
 */
package app.radar.upgrade;

import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;

public final class ProgressStateRunnable implements Runnable {
    public final int kind;
    public final RadarOtaBatchUpgradeProgressActivity activity;

    public ProgressStateRunnable(RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity, int i) {
        this.kind = i;
        this.activity = radarOtaBatchUpgradeProgressActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity = this.activity;
                radarOtaBatchUpgradeProgressActivity.binding.failureView.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.retryButton.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.cancelButton.setVisibility(View.GONE);
                return;
            case 1:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity2 = this.activity;
                // This only makes statusIcon visible and keeps its current image.
                // ProgressUiRunnable kind 1 sets that image to the check circle, and its kind 2
                // replaces it with the error icon.
                radarOtaBatchUpgradeProgressActivity2.binding.statusTitle.setText(R.string.radar_connect_success);
                radarOtaBatchUpgradeProgressActivity2.binding.statusProgress.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity2.binding.statusIcon.setVisibility(View.VISIBLE);
                return;
            case 2:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity3 = this.activity;
                // This branch changes no views; it only flags the transfer controller as stopped.
                radarOtaBatchUpgradeProgressActivity3.getTransferController().setStopped(true);
                return;
            default:
                this.activity.timeoutCallback.onTimeout();
                return;
        }
    }
}
