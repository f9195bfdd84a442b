/*
 * Applies one of five updates to the progress activity through its view binding, selected by kind.
 * Kind 0 fires the timeout callback, and kind 1 resets every status and step view to the
 * connecting state. Kind 2 shows a connection failure and then retries, and kind 3 retries without
 * touching the views. Any other value hides the failure view and the retry and cancel buttons.
 * Kinds 1 and 2 give statusIcon different images, so whichever ran last decides what
 * ProgressStateRunnable kind 1 later reveals.
 */
package app.radar.upgrade;

import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;

public final class ProgressUiRunnable implements Runnable {
    public final int kind;
    public final RadarOtaBatchUpgradeProgressActivity activity;

    public ProgressUiRunnable(RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity, int i) {
        this.kind = i;
        this.activity = radarOtaBatchUpgradeProgressActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.timeoutCallback.onTimeout();
                return;
            case 1:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity = this.activity;
                radarOtaBatchUpgradeProgressActivity.binding.statusTitle.setText(R.string.radar_connecting);
                radarOtaBatchUpgradeProgressActivity.binding.statusProgress.setVisibility(View.VISIBLE);
                // The icon is hidden but given the check-circle image. A later success update only
                // makes it visible, so it then shows a check even if an earlier failure had set
                // the error image.
                radarOtaBatchUpgradeProgressActivity.binding.statusIcon.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.statusIcon.setImageResource(R.drawable.radar_check_circle_ic_24);
                radarOtaBatchUpgradeProgressActivity.binding.stepOneIcon.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.stepOneDivider.setVisibility(View.GONE);
                // Step one's icon and divider are already hidden. Step two and three containers
                // are shown with fresh titles while their icons and dividers stay hidden, so a
                // retry starts with no step icon showing.
                radarOtaBatchUpgradeProgressActivity.binding.stepTwoTitle.setText(R.string.radar_send_firmware);
                radarOtaBatchUpgradeProgressActivity.binding.progressPercent.setText("0%");
                radarOtaBatchUpgradeProgressActivity.binding.stepTwoContainer.setVisibility(View.VISIBLE);
                radarOtaBatchUpgradeProgressActivity.binding.stepTwoIcon.setVisibility(View.GONE);
                // Like statusIcon, stepTwoIcon is reset to the check circle while it is hidden.
                radarOtaBatchUpgradeProgressActivity.binding.stepTwoIcon.setImageResource(R.drawable.radar_check_circle_ic_24);
                radarOtaBatchUpgradeProgressActivity.binding.stepTwoDivider.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.stepThreeContainer.setVisibility(View.VISIBLE);
                radarOtaBatchUpgradeProgressActivity.binding.stepThreeIcon.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.stepThreeTitle.setText(R.string.radar_prepare_verification);
                radarOtaBatchUpgradeProgressActivity.binding.stepThreeDivider.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity.binding.stepFourIcon.setVisibility(View.GONE);
                return;
            case 2:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity2 = this.activity;
                radarOtaBatchUpgradeProgressActivity2.binding.statusTitle.setText(R.string.radar_connect_fail);
                radarOtaBatchUpgradeProgressActivity2.binding.statusProgress.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity2.binding.statusIcon.setVisibility(View.VISIBLE);
                radarOtaBatchUpgradeProgressActivity2.binding.statusIcon.setImageResource(R.drawable.radar_error_ic_24);
                // The failure status is drawn first, so it is already on screen when handleRetry
                // runs.
                radarOtaBatchUpgradeProgressActivity2.handleRetry();
                return;
            case 3:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity3 = this.activity;
                // Takes the same retry path as kind 2 but leaves the status views unchanged.
                radarOtaBatchUpgradeProgressActivity3.handleRetry();
                return;
            default:
                RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity4 = this.activity;
                radarOtaBatchUpgradeProgressActivity4.binding.failureView.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity4.binding.retryButton.setVisibility(View.GONE);
                radarOtaBatchUpgradeProgressActivity4.binding.cancelButton.setVisibility(View.GONE);
                return;
        }
    }
}
