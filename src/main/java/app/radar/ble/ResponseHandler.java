/*
 * Handles a BleConnection reply by removing the pending timeout runnable from the main handler
 * and, when a result callback is present, handing the reply to the worker pool for checking. Kind
 * 0 also clears owner.timeoutTask and checks the reply with BleTask kind 2. Any other kind leaves
 * timeoutTask set and uses AckCheckTask kind 0, which compares the five-byte prefix.
 */
package app.radar.ble;

import androidx.emoji2.text.BleTask;

/** 串口数据接收回调 */
public final class ResponseHandler implements BleConnection.BytesCallback {

    public final BleConnection owner;
    public final Runnable task;
    public final BleConnection.ResultCallback callback;
    public final int kind;

    public ResponseHandler(BleConnection owner, Runnable task, BleConnection.ResultCallback callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] data) {
        switch (kind) {
            case 0:
                BleConnection owner = this.owner;
                Runnable task = this.task;
                BleConnection.ResultCallback callback = this.callback;

                owner.mainHandler.removeCallbacks(task);
                owner.timeoutTask = null;

                // 收到串口指令应答的情况
                if (callback != null) {
                    owner.workerPool.execute(new BleTask(owner, data, callback, 2));
                }

                break;
            default:
                owner = this.owner;
                task = this.task;
                callback = this.callback;

                owner.mainHandler.removeCallbacks(task);

                // 收到串口指令应答的情况
                if (callback != null) {
                    owner.workerPool.execute(new AckCheckTask(data, callback, 0));
                }

        }
    }
}
