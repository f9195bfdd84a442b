/*
 * One object plays four roles, and the meaning of context, target and payload depends on the role.
 * As dialog params it carries an activity, an item array and an index holder for
 * ConfirmDialogFragment. As a download listener it posts progress to an upgrade activity. As a
 * byte callback it cancels a timeout and checks the reply with AckCheckTask kind 15. As a result
 * callback it reports start or failure and then launches the OTA send. Each method casts the
 * fields, so an object built for one role throws ClassCastException in another.
 */
package app.radar.ble;

import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;
import com.quaverel.radar.upgrade.FirmwareDownloader;

import java.io.File;
import java.io.InputStream;

import ota.DownloadProgressTask;
import transport.CommandLink;

/** 多用途回调：弹窗参数、升级进度、指令应答与执行结果 */
public final class UpgradeCallback implements BleConnection.ResultCallback, ConfirmDialogFragment.DialogParams, BleConnection.BytesCallback, FirmwareDownloader.DownloadListener {

    public final Object context;
    public final Object target;
    public final Object payload;

    public UpgradeCallback(Object context, Object target, Object payload) {
        this.context = context;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onProgress(int state, int total, int current) {
        RadarOtaUpgradeProgressActivity activity = (RadarOtaUpgradeProgressActivity) this.context;
        File file = (File) this.target;
        byte[] bytes = (byte[]) this.payload;

        // DownloadProgressTask takes current before total, the reverse of this method's parameter
        // order. Posting runs it on the activity handler's thread rather than the downloader's.
        activity.handler.post(new DownloadProgressTask(state, current, total, activity, file, bytes));
    }

    @Override
    public final void onBytes(byte[] data) {
        // Response role: context is a CommandLink, target the timeout runnable and payload the
        // result callback. Kind 15 falls to the default 12-byte check.
        CommandLink link = (CommandLink) this.context;
        Runnable task = (Runnable) this.target;
        BleConnection.ResultCallback callback = (BleConnection.ResultCallback) this.payload;

        link.gattHandle.handler.removeCallbacks(task);

        // 收到串口指令应答的情况
        if (callback != null) {
            link.gattHandle.executor.execute(new AckCheckTask(data, callback, 15));
        }
    }

    @Override
    public final void onResult(int code, Object result) {
        BleConnection connection = (BleConnection) this.context;
        BleConnection.ProgressCallback progressCallback = (BleConnection.ProgressCallback) this.target;
        InputStream stream = (InputStream) this.payload;

        // 执行失败的处理
        if (code != 0) {
            if (progressCallback != null) {
                progressCallback.onProgress(-1, 0, 0);
            }
        } else {
            if (progressCallback != null) {
                progressCallback.onProgress(1, 0, 0);
            }

            connection.workerPool.execute(new OtaSendRunnable(connection, stream, progressCallback, 0));
        }
    }
}
