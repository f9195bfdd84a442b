/*
 * Handles firmware download and upgrade progress reports for two screens, picking the screen by
 * mode. Mode 0 drives the batch screen's download row. State 1 shows a download percentage. State
 * 0 marks the download done, checksums the downloaded firmwareFile and queues a BatchTask on the
 * activity's executor with that value and the byte-array payload. Any other state clears the file
 * and ends the batch. Every other mode drives the single-device screen's send, verify and result
 * views from the state code and may close an InputStream passed in as the payload.
 */
package app.radar.upgrade;

import android.util.Log;
import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;
import com.quaverel.radarsdk.RadarCmdUtils;

import app.nfc.callbacks.BatchTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FirmwareUpgradeRunnable implements Runnable {
    public final BaseActivity activity;
    public final int state;
    public final int current;
    public final int total;
    public final Object ptr;
    public final int mode;

    public FirmwareUpgradeRunnable(BaseActivity activity, int state, int current, int total, Object ptr, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.state = state;
        this.current = current;
        this.total = total;
        this.ptr = ptr;
    }

    @Override
    public final void run()
    {
        // The activity must match the mode: the batch screen for 0 and the single-device screen
        // for anything else, or the cast throws ClassCastException.
        switch (this.mode) {
            case 0: {
                RadarOtaBatchUpgradeProgressActivity batchActivity = (RadarOtaBatchUpgradeProgressActivity) this.activity;
                int state = this.state;
                int current = this.current;
                int total = this.total;
                Object payload = this.ptr;
                // State 1 means still downloading, 0 means the download finished and any other
                // value means it failed.
                if (state != 1)
                {
                    int firmwareValue;
                    if (state != 0) {
                        // No BatchTask is queued on this path. The file reference is cleared, then
                        // the upgrade is stopped and finished.
                        batchActivity.firmwareFile = null;
                        batchActivity.binding.tvDownloadState.setText(R.string.radar_download_firmware_fail);
                        batchActivity.binding.pbDownload.setVisibility(View.GONE);
                        batchActivity.binding.ivDownloadResult.setVisibility(View.VISIBLE);
                        batchActivity.binding.ivDownloadResult.setImageResource(R.drawable.radar_error_ic_24);
                        batchActivity.stopCurrentUpgrade();
                        batchActivity.finishUpgrade();
                    } else {
                        batchActivity.binding.tvDownloadState.setText(R.string.radar_download_firmware_success);
                        batchActivity.binding.tvDownloadProgress.setText("100%");
                        batchActivity.binding.pbDownload.setVisibility(View.GONE);
                        batchActivity.binding.ivDownloadResult.setVisibility(View.VISIBLE);

                        try {
                            // A missing file throws FileNotFoundException, which is an
                            // IOException, so it lands in the catch below and stops and finishes
                            // the batch just like a read error.
                            InputStream stream = new FileInputStream(batchActivity.firmwareFile);
                            try {
                                // The whole file is read to get the checksum before the task is
                                // queued, and the task receives it as its first argument.
                                firmwareValue = RadarCmdUtils.crc16CcittFalseFile(stream);
                            } finally {
                                try {
                                    // The stream is closed whether or not the read failed; a
                                    // failed close is ignored, so after a good read the batch
                                    // still proceeds.
                                    stream.close();
                                } catch (IOException ignored) {
                                }
                            }

                            // In mode 0 the payload must be a byte[] or null. The task runs on the
                            // activity's executor, not on the thread running this runnable.
                            batchActivity.executor.execute(new BatchTask(firmwareValue, 1, batchActivity, (byte[]) payload));
                        } catch (IOException e) {
                            Log.e("RadarOtaBatchUpgradeProgressActivity", "downloadFileUpgrade: ", e);
                            batchActivity.stopCurrentUpgrade();
                            batchActivity.finishUpgrade();
                        }
                    }
                } else {
                    batchActivity.binding.tvDownloadState.setText(R.string.radar_firmware_downloading);
                    // For example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as "25%". A
                    // total of 0 throws ArithmeticException.
                    batchActivity.binding.tvDownloadProgress.setText(current * 100 / total + "%");
                }
                break;
            }
            default: {
                RadarOtaUpgradeProgressActivity progressActivity = (RadarOtaUpgradeProgressActivity) this.activity;
                int state = this.state;
                int current = this.current;
                int total = this.total;
                // In modes other than 0 the payload must be an InputStream or null.
                InputStream stream = (InputStream) this.ptr;
                // The cases from -5 through 5 return immediately. Only state 6 and unlisted states
                // go on to close the stream below.
                switch (state) {
                    case -5:
                        progressActivity.binding.pbVerify.setVisibility(View.GONE);
                        progressActivity.binding.ivVerifyResult.setVisibility(View.VISIBLE);
                        progressActivity.binding.ivVerifyResult.setImageResource(R.drawable.radar_error_ic_24);
                        progressActivity.binding.tvVerifyState.setText(R.string.radar_verification_fail);
                        return;
                    case -4:
                        progressActivity.binding.tvSendState.setText(R.string.radar_send_firmware_fail);
                        // On a send failure the single-device screen also hides its percentage
                        // text.
                        progressActivity.binding.tvSendProgress.setVisibility(View.GONE);
                        progressActivity.binding.pbSend.setVisibility(View.GONE);
                        progressActivity.binding.ivSendResult.setVisibility(View.VISIBLE);
                        progressActivity.binding.ivSendResult.setImageResource(R.drawable.radar_error_ic_24);
                        return;
                    case 1:
                        progressActivity.binding.layoutSendStart.setVisibility(View.VISIBLE);
                        return;
                    case 2:
                        progressActivity.binding.layoutSendProgress.setVisibility(View.VISIBLE);
                        progressActivity.binding.tvSendProgress.setText(current * 100 / total + "%");
                        return;
                    case 3:
                        progressActivity.binding.tvSendState.setText(R.string.radar_send_firmware_success);
                        progressActivity.binding.tvSendProgress.setText("100%");
                        progressActivity.binding.pbSend.setVisibility(View.GONE);
                        progressActivity.binding.ivSendResult.setVisibility(View.VISIBLE);
                        return;
                    case 4:
                        progressActivity.binding.layoutVerify.setVisibility(View.VISIBLE);
                        return;
                    case 5:
                        progressActivity.binding.pbVerify.setVisibility(View.GONE);
                        progressActivity.binding.ivVerifyResult.setVisibility(View.VISIBLE);
                        progressActivity.binding.tvVerifyState.setText(R.string.radar_verification_success);
                        return;
                    case 6:
                        progressActivity.binding.layoutResult.setVisibility(View.VISIBLE);
                        progressActivity.binding.layoutResultList.setVisibility(View.VISIBLE);
                        progressActivity.binding.tvResultTitle.setText(R.string.radar_succeed_upgrade_list);
                        progressActivity.binding.ivResultIcon.setImageResource(R.drawable.radar_check_circle_ic_24);
                        progressActivity.binding.layoutFinish.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Any unlisted state, including 0 and -1, ends the upgrade here and then
                        // closes the stream.
                        progressActivity.finishUpgrade();
                }

                // A null stream is skipped, and a failed close is ignored.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
