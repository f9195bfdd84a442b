/*
 * Applies one download report to the upgrade screen's views, and is meant to run on the main
 * thread. On success it also hands the downloaded file and its header to the activity for sending;
 * on failure it calls finishUpgrade.
 */
package ota;

import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;

import java.io.File;

/** One download report on the single upgrade screen: 1 progress, 0 done (the transfer starts), other failed. */
public final class DownloadProgressTask implements Runnable {
    private final int state;
    private final int current;
    private final int total;
    private final RadarOtaUpgradeProgressActivity activity;
    private final File file;
    private final byte[] header;

    public DownloadProgressTask(int state, int current, int total, RadarOtaUpgradeProgressActivity activity, File file, byte[] header) {
        this.state = state;
        this.current = current;
        this.total = total;
        this.activity = activity;
        this.file = file;
        this.header = header;
    }

    @Override
    public void run() {
        RadarOtaUpgradeProgressActivity.Views views = activity.binding;
        if (state == 1) {
            views.tvDownloadState.setText(R.string.radar_firmware_downloading);
            // The percent uses integer math: current 512 of total 2048 gives 51200 / 2048 = 25,
            // shown as "25%". A total of 0 or less shows empty text instead of dividing by zero.
            views.tvDownloadProgress.setText(total > 0 ? current * 100 / total + "%" : "");
            return;
        }
        // Both end states hide the progress bar and show the result icon.
        views.pbDownload.setVisibility(View.GONE);
        views.ivDownloadResult.setVisibility(View.VISIBLE);
        if (state == 0) {
            views.tvDownloadState.setText(R.string.radar_download_firmware_success);
            views.tvDownloadProgress.setText("100%");
            views.ivDownloadResult.setImageResource(R.drawable.radar_check_circle_ic_24);
            // The stream supplier opens the file only when sendFirmware calls it, so the file has
            // to still exist at that moment.
            activity.sendFirmware(header, () -> new java.io.FileInputStream(file));
        } else {
            views.tvDownloadState.setText(R.string.radar_download_firmware_fail);
            views.ivDownloadResult.setImageResource(R.drawable.radar_error_ic_24);
            activity.finishUpgrade();
        }
    }
}
