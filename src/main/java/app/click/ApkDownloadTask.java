/*
 * Does the APK download and its follow-up work for VersionActivity: kind 0 downloads, kind 2
 * refreshes progress, kind 1 reports an empty URL, and any other kind shows the low-storage sheet.
 * Kind 0 runs on the activity's executor. Before connecting, it schedules a 180-second
 * VersionCheckTask kind 3 and a once-a-second kind 2 refresh on that same executor. Each outcome
 * shuts the executor down and posts its result to the activity's handler. The connection, stream
 * and length counters live on the activity, shared with the refresh and timeout tasks.
 */
package app.click;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import app.radar.model.CommandResultTask;
import app.radar.model.DispatchTask;

public final class ApkDownloadTask implements Runnable {

    public final VersionActivity activity;
    public final int kind;

    public ApkDownloadTask(VersionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // 立即下载
                VersionActivity activity = this.activity;
                // An empty or null URL skips the network entirely and reports through kind 1 on
                // the handler.
                if (TextUtils.isEmpty(activity.apkUrl)) {
                    activity.handler.post(new ApkDownloadTask(activity, 1));
                } else {
                    // 下载超时
                    activity.executor.schedule(new VersionCheckTask(activity, 3), 180, TimeUnit.SECONDS);
                    // 下载进度
                    activity.executor.scheduleAtFixedRate(new ApkDownloadTask(activity, 2), 1, 1, TimeUnit.SECONDS);
                    // 目标文件
                    File dir = new File(activity.getCacheDir(), "temp");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 临时文件 .download
                    File file = new File(dir, activity.latestVersion + ".apk.download");
                    FileOutputStream out = null;
                    try {
                        activity.connection = (HttpURLConnection) new URL(activity.apkUrl).openConnection();
                        activity.connection.setConnectTimeout(10 * 1000);
                        activity.connection.setReadTimeout(30 * 1000);
                        activity.connection.setRequestMethod("GET");
                        // For a 4096-byte partial file this asks for "bytes=4096-", the rest of
                        // the file. HTTP header names are case-insensitive, so RANGE works as
                        // Range.
                        if (file.exists() && file.length() > 0) {
                            activity.connection.setRequestProperty("RANGE", "bytes=" + file.length() + "-");
                        }
                        final int code = activity.connection.getResponseCode();
                        // Integer division accepts the whole 2xx range, 206 Partial Content
                        // included: 404 / 100 is 4 and is rejected, while 206 / 100 is 2 and
                        // passes.
                        if (code / 100 != 2) {
                            // 异常情况，收到一个非成功状态码
                            Log.e("VersionActivity", "downloadFile: ResponseCode: " + code);
                            activity.executor.shutdown();
                            activity.handler.post(new CommandResultTask(code, 1, activity));
                        } else {
                            // 正常逻辑
                            activity.contentLength = activity.connection.getContentLength();
                            // 可用存储空间
                            final long available = new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes();
                            // The file must fit in half the free space on the data partition: with
                            // 300 MB free, anything over 150 MB is refused.
                            if (activity.contentLength > (available / 2)) {
                                // 存储空间已不足一半不下载了
                                Log.e("VersionActivity", "downloadFile: 存储空间不够 文件大小: " + activity.contentLength + ", 存储可用空间：" + new StatFs(Environment.getDataDirectory().getAbsolutePath()).getAvailableBytes());
                                activity.executor.shutdown();
                                activity.handler.post(new ApkDownloadTask(activity, 3));
                            } else {
                                // 正常下载
                                activity.inputStream = activity.connection.getInputStream();
                                // 断点续传时追加到已下载部分
                                out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
                                byte[] buf = new byte[8192];
                                int len;
                                // Counts only the bytes of this response, so on a resume it starts
                                // at 0, alongside a contentLength that is also only the remainder.
                                activity.downloadedLength = 0;
                                // read blocks until data arrives and returns -1 only at end of
                                // stream.
                                while ((len = activity.inputStream.read(buf)/* 每次读取到的长度 */) > -1) {
                                    out.write(buf, 0, len);
                                    activity.downloadedLength += len;
                                }
                                out.flush();
                                // 文件重命名
                                final File real = new File(dir, activity.latestVersion + ".apk");
                                // Only a fully read file gets the final .apk name.
                                file.renameTo(real);
                                // 关闭线程
                                activity.executor.shutdown();
                                activity.handler.postDelayed(new RadarTaskRunnable(0, activity, real), 1000);
                            }
                        }
                    } catch (IOException e) {
                        // 取消立即关闭当前任务
                        activity.executor.shutdown();
                        // 查看一下已下载文件，删除
                        file.delete();
                        // 下载失败
                        Log.e("VersionActivity", "文件下载出错: ", e);
                        // The partial file was deleted above, so after an I/O error the next
                        // attempt downloads from byte 0.
                        activity.handler.post(new DispatchTask(2, activity, e));
                    } finally {
                        // Runs on every path, the refused ones included. Clearing inputStream and
                        // connection leaves nothing for a later timeout task to disconnect, and
                        // updateProgress gets one last call.
                        VersionActivity.closeQuietly(activity.inputStream);
                        VersionActivity.closeQuietly(out);
                        activity.inputStream = null;
                        if (null != activity.connection) {
                            activity.connection.disconnect();
                            activity.connection = null;
                        }
                        activity.updateProgress();
                    }
                }
                break;
            case 1:
                // URL为空
                activity = this.activity;
                activity.showError("Url is empty");
                break;
            case 2:
                // 下载中
                activity = this.activity;
                activity.updateProgress();
                break;
            default:
                // 外存空间不足
                activity = this.activity;
                // The previous sheet is dismissed before its reference is replaced, so only one
                // sheet is shown at a time.
                if (null != activity.sheetDialog) {
                    activity.sheetDialog.dismiss();
                }
                activity.sheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetBgNullTheme);
                View view = LayoutInflater.from(activity).inflate(R.layout.sheet_info, null, false);
                ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.download_fail);
                ((TextView) view.findViewById(R.id.tvContent)).setText(R.string.storage_space_insufficient);
                view.findViewById(R.id.btn).setOnClickListener(new DismissClickListener(activity, 1));
                activity.sheetDialog.setContentView(view);
                activity.sheetDialog.show();
                break;
        }
    }

}
