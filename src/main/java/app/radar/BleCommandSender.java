/*
 * Runs one request-and-response exchange at a time over the active BLE connection's write channel.
 * Each send method returns at once when no GATT is held. Otherwise it puts a payload on the
 * characteristic, installs a response listener in connection.dataListener and then writes. The
 * asynchronous variants also post a task on the channel handler that fires after 3000 ms. Every
 * send path overwrites the single dataListener, so a new command replaces the listener of any
 * command still waiting. writeAndWait is the blocking variant: it parks the calling thread on a
 * latch instead of posting a timeout.
 */
package app.radar;

import android.annotation.SuppressLint;
import android.util.Log;

import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

import app.click.RadarTaskRunnable;
import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.ble.TimeoutTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BLE 命令发送与响应管理，集中封装写入特征值、监听响应、处理超时的完整流程。
 */
@SuppressLint("MissingPermission")
public final class BleCommandSender {

    /**
     * Decides whether a received payload counts as a valid answer; writeAndWait calls it only with
     * non-null data.
     */
    public interface ResponseValidator {
        boolean validate(byte[] value);
    }

    public static BleCommandSender instance;

    /**
     * Read once from BleConnection.activeInstance when the sender is built and kept, since the
     * field is final; channel is null when no connection was active then.
     */
    public final BleConnection connection = BleConnection.activeInstance;
    public final BleConnection.BleWriteTarget channel = connection != null ? connection.writeTarget : null;

    public final void factoryReset() {
        if (channel.gatt == null) {
            return;
        }
        TimeoutTask timeoutTask = new TimeoutTask(7, null);
        byte[] payload = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{});
        channel.characteristic.setValue(payload);
        // 3 秒后执行超时任务
        channel.handler.postDelayed(timeoutTask, 3000L);
        connection.dataListener = new NotifyCallback(this, timeoutTask, null, 1);
        channel.gatt.writeCharacteristic(channel.characteristic);
    }

    /**
     * 写入特征值并阻塞等待响应（最多 3 秒）；用于需要同步结果的场景。
     */
    public final boolean writeAndWait(byte[] value, ResponseValidator validator) {
        if (channel.gatt == null) {
            return false;
        }
        // A count of one lets the first reply release the waiting thread; holder is a one-slot
        // array so the listener can hand the bytes back to this method.
        CountDownLatch latch = new CountDownLatch(1);
        final byte[][] holder = new byte[1][];
        // 注册一次性响应监听器，收到通知后写入结果并唤醒等待线程（先于写入，快速应答也不会丢）
        connection.dataListener = new ResultLatchCallback(holder, latch, 0);
        channel.characteristic.setValue(value);
        channel.gatt.writeCharacteristic(channel.characteristic);
        try {
            // Returns after 3000 ms even when no reply came; await's boolean result is not used,
            // and the null check below decides the outcome.
            latch.await(3000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e("", "factoryReset: ", e);
        }
        byte[] data = holder[0];
        // False on timeout, because holder is still empty, or when the validator rejects the
        // bytes; the validator is never called without data.
        return data != null && validator.validate(data);
    }

    /**
     * 发送命令，由 ConnectCallback 包装回调；未连接时立即返回。
     */
    public final void queryWithCallback(BleConnection.ResultCallback callback) {
        if (channel.gatt == null) {
            return;
        }
        // Delegates to sendWithCallback with the callback wrapped, so timeout and listener
        // handling match that method.
        sendWithCallback(new ConnectCallback(this, callback, 0));
    }

    /**
     * 发送命令，注册响应处理器并启动 3 秒超时任务。
     */
    public final void sendWithTimeout(BleConnection.ResultCallback callback) {
        if (channel.gatt == null) {
            return;
        }
        RadarTaskRunnable timeoutTask = new RadarTaskRunnable(8, this, callback);
        byte[] payload = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{});
        channel.characteristic.setValue(payload);
        // The timeout is posted before the write, so it is already pending if the write or the
        // reply stalls.
        channel.handler.postDelayed(timeoutTask, 3000L);
        // 注册本次命令的响应处理器
        connection.dataListener = new ReadResponseHandler(this, timeoutTask, callback, 0);
        channel.gatt.writeCharacteristic(channel.characteristic);
    }

    /**
     * 发送命令并注册回调；参数未写入负载。
     */
    public final void sendWithParams(int param1, int param2, int param3, int param4, int param5, BleConnection.ResultCallback callback) {
        if (channel.gatt == null) {
            return;
        }
        ErrorCallbackRunnable timeoutTask = new ErrorCallbackRunnable(12, callback);
        byte[] payload = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{});
        channel.characteristic.setValue(payload);
        channel.handler.postDelayed(timeoutTask, 3000L);
        // 注册本次命令的响应处理器
        connection.dataListener = new ReadResponseHandler(this, timeoutTask, callback, 1);
        channel.gatt.writeCharacteristic(channel.characteristic);
    }

    /**
     * Shared path for callbacks that other classes wrap first, such as ConnectCallback and
     * ActionCallback, before passing them in.
     */
    public final void sendWithCallback(BleConnection.ResultCallback callback) {
        if (channel.gatt == null) {
            return;
        }
        TimeoutTask timeoutTask = new TimeoutTask(6, callback);
        byte[] payload = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{});
        channel.characteristic.setValue(payload);
        // 3 秒后执行超时任务
        channel.handler.postDelayed(timeoutTask, 3000L);
        // 注册本次命令的响应处理器（先于写入，快速应答也不会丢）
        connection.dataListener = new NotifyCallback(this, timeoutTask, callback, 0);
        channel.gatt.writeCharacteristic(channel.characteristic);
    }
}
