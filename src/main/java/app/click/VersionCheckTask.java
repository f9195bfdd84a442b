/*
 * Checks a server for a newer app version and aborts network calls that hang. Kind 0 runs on the
 * activity's executor: it fetches a JSON document and compares its version with currentVersion.
 * When the fetched version is newer, it stores apkUrl and posts kind 2 to show the new-version
 * banner. Kinds 1 and 3 both disconnect activity.connection; kind 0 schedules kind 1 twenty
 * seconds out, and ApkDownloadTask schedules kind 3 for its download. latestVersion and apkUrl set
 * here are what ApkDownloadTask later downloads.
 */
package app.click;

import android.util.Log;
import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.radar.model.DispatchTask;

public final class VersionCheckTask implements Runnable {

    public final VersionActivity activity;
    public final int kind;

    public VersionCheckTask(VersionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // 检查版本
                VersionActivity activity = this.activity;
                // The watchdog is scheduled before connecting. If the check ends first, the
                // finally block has already nulled connection, and kind 1 does nothing.
                activity.executor.schedule(new VersionCheckTask(activity, 1), 20, TimeUnit.SECONDS);
                ByteArrayOutputStream abs = null;
                try {
                    activity.connection = (HttpURLConnection) new URL("https://updates.example/network-app/software_info.json").openConnection();//获取连接实例
                    activity.connection.setConnectTimeout(10 * 1000);
                    activity.connection.setReadTimeout(10 * 1000);
                    activity.connection.setRequestMethod("GET");
                    final int code = activity.connection.getResponseCode();
                    if (code / 100 != 2) {
                        // 异常情况，收到一个非成功状态码
                        Log.e("VersionActivity", "downloadFile: ResponseCode: " + code);
                        // DownloadProgressTask kind 0 shows the status code as an error on the
                        // handler.
                        activity.handler.post(new DownloadProgressTask(activity, code, 0));
                    } else {
                        // 正常逻辑
                        activity.inputStream = activity.connection.getInputStream();
                        abs = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = activity.inputStream.read(buffer)) > -1) {
                            abs.write(buffer, 0, len);
                        }
                        abs.flush();
                        // 得到版本信息
                        final JSONObject json = new JSONObject(abs.toString());
                        VersionActivity.closeQuietly(abs);
                        // A missing version falls back to currentVersion, so the comparison gives
                        // 0 and no update is offered.
                        activity.latestVersion = json.optString("version", activity.currentVersion);
                        if (compareVersions(activity.latestVersion, activity.currentVersion) > 0) {
                            // 有更新
                            activity.apkUrl = json.getString("apkUrl");
                            activity.handler.post(new VersionCheckTask(activity, 2));
                        } else {
                            // 取消立即关闭当前任务
                            activity.executor.shutdown();
                        }
                    }
                } catch (IOException | JSONException e) {
                    // 取消立即关闭当前任务
                    activity.executor.shutdown();
                    // DispatchTask kind 1 reports the exception on the handler.
                    activity.handler.post(new DispatchTask(1, activity, e));
                } finally {
                    VersionActivity.closeQuietly(activity.inputStream);
                    VersionActivity.closeQuietly(abs);
                    activity.inputStream = null;
                    if (activity.connection != null) {
                        activity.connection.disconnect();
                        activity.connection = null;
                    }
                }
                break;
            case 1:
                // 20秒内无响应
                activity = this.activity;
                if (null != activity.connection) {
                    activity.connection.disconnect();
                }
                break;
            case 2:
                // 有最新版
                activity = this.activity;
                activity.binding.layoutNewVersion.setVisibility(View.VISIBLE);
                activity.binding.tvNewVersion.setText(activity.getString(R.string.last_version) + activity.latestVersion);
                break;
            default:
                // 下载中关闭，链接断开即可
                if (null != this.activity.connection) {
                    this.activity.connection.disconnect();
                }
                break;
        }
    }

    // 按数字段比较版本号（1.10.0 比 1.9.0 新）：每段只取其中的数字，缺少的段按 0 计
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Prefixing "0" turns a missing or digit-free segment into 0, and BigInteger allows
            // segments of any length. For example, "2.0" against "2.0.0" compares 0 with 0 in the
            // third place and returns 0, and "1.2-beta" reads its second segment as 2.
            int diff = new BigInteger("0" + (i < x.length ? x[i].replaceAll("\\D", "") : ""))
                    .compareTo(new BigInteger("0" + (i < y.length ? y[i].replaceAll("\\D", "") : "")));
            // Only the sign matters; the caller treats only a positive result as an update.
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

}
