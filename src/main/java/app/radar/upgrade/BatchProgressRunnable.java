/*
 * Turns one state code plus a progress count into updates on the batch upgrade screen's send,
 * verify and result views, and is run once for each reported state. The codes are handled
 * independently, so each run changes only the views for its own code. Two codes also reach into
 * the activity's shared state. Code -1 stops the current upgrade, sets upgradeAborted and wakes
 * one thread waiting on the activity's lock. Code 6 shows the success list and wakes that waiter
 * the same way.
 */
package app.radar.upgrade;

import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;

public final class BatchProgressRunnable implements Runnable {
    public final RadarOtaBatchUpgradeProgressActivity activity;
    public final int state;
    public final int current;
    public final int total;

    public BatchProgressRunnable(RadarOtaBatchUpgradeProgressActivity activity, int state, int current, int total) {
        this.activity = activity;
        this.state = state;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        RadarOtaBatchUpgradeProgressActivity batchActivity = this.activity;
        int state = this.state;
        int current = this.current;
        int total = this.total;
        // Failures are negative and progress steps run 1 to 6. Code -1 falls through into the
        // empty case 0/default and ends there, and any code with no case of its own changes
        // nothing.
        switch (state) {
            case -5:
                batchActivity.binding.pbVerify.setVisibility(View.GONE);
                batchActivity.binding.ivVerifyResult.setVisibility(View.VISIBLE);
                batchActivity.binding.ivVerifyResult.setImageResource(R.drawable.radar_error_ic_24);
                batchActivity.binding.tvVerifyState.setText(R.string.radar_verification_fail);
                break;
            case -4:
                batchActivity.binding.tvSendState.setText(R.string.radar_send_firmware_fail);
                batchActivity.binding.pbSend.setVisibility(View.GONE);
                batchActivity.binding.ivSendResult.setVisibility(View.VISIBLE);
                batchActivity.binding.ivSendResult.setImageResource(R.drawable.radar_error_ic_24);
                break;
            case -1:
                // upgradeAborted is set before the notify, so a thread woken from lock.wait can
                // read it once it holds the lock again.
                batchActivity.stopCurrentUpgrade();
                batchActivity.upgradeAborted = true;
                // notify may only be called while holding the lock's monitor; otherwise it throws
                // IllegalMonitorStateException.
                synchronized (batchActivity.lock) {
                    batchActivity.lock.notify();
                }
            case 0:
            default:
                break;
            case 1:
                batchActivity.binding.layoutSendStart.setVisibility(View.VISIBLE);
                break;
            case 2:
                batchActivity.binding.layoutSendProgress.setVisibility(View.VISIBLE);
                // Integer percentage, for example current 37 of total 150 gives 3700 / 150 = 24,
                // shown as "24%". A total of 0 throws ArithmeticException. The same text goes to
                // both labels.
                batchActivity.binding.tvSendProgress.setText(current * 100 / total + "%");
                batchActivity.binding.progressPercent.setText(current * 100 / total + "%");
                break;
            case 3:
                batchActivity.binding.tvSendState.setText(R.string.radar_send_firmware_success);
                batchActivity.binding.tvSendProgress.setText("100%");
                batchActivity.binding.pbSend.setVisibility(View.GONE);
                batchActivity.binding.ivSendResult.setVisibility(View.VISIBLE);
                batchActivity.binding.ivSendResult.setImageResource(R.drawable.radar_check_circle_ic_24);
                break;
            case 4:
                batchActivity.binding.layoutVerify.setVisibility(View.VISIBLE);
                break;
            case 5:
                batchActivity.binding.pbVerify.setVisibility(View.GONE);
                batchActivity.binding.ivVerifyResult.setVisibility(View.VISIBLE);
                batchActivity.binding.ivVerifyResult.setImageResource(R.drawable.radar_check_circle_ic_24);
                batchActivity.binding.tvVerifyState.setText(R.string.radar_verification_success);
                break;
            case 6:
                batchActivity.binding.layoutResult.setVisibility(View.VISIBLE);
                batchActivity.binding.layoutResultList.setVisibility(View.VISIBLE);
                batchActivity.binding.tvResultTitle.setText(R.string.radar_succeed_upgrade_list);
                batchActivity.binding.ivResultIcon.setImageResource(R.drawable.radar_check_circle_ic_24);
                // Success also wakes one waiting thread, but leaves upgradeAborted untouched,
                // unlike code -1.
                synchronized (batchActivity.lock) {
                    batchActivity.lock.notify();
                }
        }
    }
}
