/*
 * Runs one of two jobs chosen by mode, and the four generic fields hold different things for each
 * job. Mode 0 writes four strings into the activity's noise value rows and shows a success toast,
 * so it has to run on the main thread. Any other mode downloads the URL into a file over HTTP GET.
 * That path uses the downloader's shared connection, inputStream, cancelled and timedOut fields,
 * and reports through one listener method: code 1 for progress, 0 for a verified file, and 10002
 * to 10005 for the failure paths below. The finally block clears the shared stream and connection
 * so the next run starts fresh.
 */
package app.radar;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.PostedTask;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import com.quaverel.radar.upgrade.FirmwareDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class FileDownloadTask implements Runnable {

    /**
     * Selects the job in run(): 0 updates the ranging settings rows, and every other value
     * downloads.
     */
    public final int mode;
    public final Object owner;
    public final String url;
    public final String checksum;
    /**
     * A File in download mode but a String in mode 0, which is why it is typed Object; the casts
     * in run() throw ClassCastException if the constructor was given the other kind.
     */
    public final Object file;
    public final Object listener;

    public FileDownloadTask(Object obj, String str, String str2, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.owner = obj;
        this.url = str;
        this.checksum = str2;
        this.file = obj2;
        this.listener = obj3;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = (Rd03eRangingParamSettingsActivity) this.owner;
                String str = this.url;
                String str2 = this.checksum;
                String str3 = (String) this.file;
                String str4 = (String) this.listener;
                rd03eRangingParamSettingsActivity.binding.proximalMovingNoiseItem.valueText.setText(str);
                rd03eRangingParamSettingsActivity.binding.distalMovingNoiseItem.valueText.setText(str2);
                rd03eRangingParamSettingsActivity.binding.proximalInchingNoiseItem.valueText.setText(str3);
                rd03eRangingParamSettingsActivity.binding.distalInchingNoiseItem.valueText.setText(str4);
                Toast.makeText(rd03eRangingParamSettingsActivity, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                return;
            default:
                FirmwareDownloader downloader = (FirmwareDownloader) this.owner;
                String str5 = this.url;
                String str6 = this.checksum;
                File file = (File) this.file;
                FirmwareDownloader.DownloadListener downloadListener = (FirmwareDownloader.DownloadListener) this.listener;
                FileOutputStream fileOutputStream = null;
                // Both flags are reset before the timeout task is scheduled, so values left by an
                // earlier download cannot make this run look cancelled or timed out.
                downloader.timedOut = false;
                downloader.cancelled = false;
                // The scheduled task runs after 120 s unless it is cancelled first; the success
                // path and the IOException handler both cancel it with mayInterruptIfRunning
                // false, so a task already running is not interrupted.
                Future<?> cancelTimeoutTask = downloader.executor.schedule(new PostedTask(16, downloader), 120, TimeUnit.SECONDS); // 2 mins timeout
                try {
                    downloader.connection = (HttpURLConnection) new URL(str5).openConnection();
                    // Connecting and each read may block up to 30 s; a stalled read surfaces as
                    // SocketTimeoutException, which the handler reports with the same code as the
                    // overall timeout.
                    downloader.connection.setConnectTimeout(30000);
                    downloader.connection.setReadTimeout(30000);
                    downloader.connection.setRequestMethod("GET");
                    int responseCode = downloader.connection.getResponseCode();
                    // Integer division keeps only the hundreds digit, so 200 to 299 all pass: 206
                    // / 100 = 2 is accepted, while 304 / 100 = 3 is reported as 10003.
                    if (responseCode / 100 != 2) {
                        Log.e("FileDownloadUtils", "downloadFile: ResponseCode: " + downloader.connection.getResponseCode());
                        if (downloadListener != null) {
                            downloadListener.onProgress(10003, 0, 0);
                        }
                    } else {
                        // A cancellation seen here returns without any listener callback, and the
                        // finally block still closes and clears the connection.
                        if (downloader.cancelled) {
                            return;
                        }
                        int total = downloader.connection.getContentLength();
                        // At least 1,000,000 bytes must stay free after the file is stored. With
                        // 5,000,000 available and a 4,500,000-byte body, only 500,000 would
                        // remain, so 10002 is reported and nothing is written.
                        if (new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes() - total < 1000000) {
                            Log.e("FileDownloadUtils", "downloadFile: 存储空间不够 文件大小: " + downloader.connection.getContentLength() + ", 存储可用空间：" + new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes());
                            if (downloadListener != null) {
                                downloadListener.onProgress(10002, 0, 0);
                            }
                        } else {
                            downloader.inputStream = downloader.connection.getInputStream();
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buffer = new byte[8192];
                            int totalRead = 0;
                            long lastProgressTime = 0;
                            int len;
                            // read() returns -1 only at end of stream; any other count, including
                            // 0, is written and added to totalRead.
                            while ((len = downloader.inputStream.read(buffer)) > -1) {
                                fileOutputStream.write(buffer, 0, len);
                                totalRead += len;
                                // Progress is throttled to one callback per 500 ms of elapsed
                                // realtime; lastProgressTime starts at 0, so the first chunk
                                // reports at once.
                                if (SystemClock.elapsedRealtime() - lastProgressTime > 500 && downloadListener != null) {
                                    lastProgressTime = SystemClock.elapsedRealtime();
                                    downloadListener.onProgress(1, total, totalRead);
                                }
                            }
                            fileOutputStream.flush();
                            // The transfer is complete, so the pending timeout task is cancelled
                            // before verification, and the checksum check does not count against
                            // the 120 s limit.
                            cancelTimeoutTask.cancel(false);
                            // verifyFile checks the written file against the checksum string; a
                            // mismatch reports 10005 but leaves the file on disk, unlike the
                            // IOException path.
                            if (FirmwareDownloader.verifyFile(file, str6)) {
                                if (downloadListener != null) {
                                    downloadListener.onProgress(0, total, total);
                                }
                            } else if (downloadListener != null) {
                                downloadListener.onProgress(10005, 0, 0);
                            }
                        }
                    }
                } catch (IOException e) {
                    cancelTimeoutTask.cancel(false);
                    // The partial file is deleted before reporting, so a failed transfer does not
                    // leave a truncated file in place.
                    file.delete();
                    Log.e("FileDownloadUtils", "文件下载出错: ", e);
                    // a cancelled download reports nothing
                    if (!downloader.cancelled) {
                        // Timeout takes priority: either the timedOut flag or a socket timeout
                        // gives 10004, and every other IOException gives 10003, the same code as a
                        // non-2xx status.
                        if (downloader.timedOut || (e instanceof SocketTimeoutException)) {
                            if (downloadListener != null) {
                                downloadListener.onProgress(10004, 0, 0);
                            }
                        } else if (downloadListener != null) {
                            downloadListener.onProgress(10003, 0, 0);
                        }
                    }
                } finally {
                    // Runs on every exit, including the early return on cancel. Streams are closed
                    // before the connection is disconnected, and the shared fields are nulled so
                    // later code sees no stale handle.
                    FirmwareDownloader.closeQuietly(downloader.inputStream);
                    FirmwareDownloader.closeQuietly(fileOutputStream);
                    downloader.inputStream = null;
                    HttpURLConnection httpURLConnection3 = downloader.connection;
                    if (httpURLConnection3 != null) {
                        httpURLConnection3.disconnect();
                        downloader.connection = null;
                    }
                }
                return;
        }
    }
}
