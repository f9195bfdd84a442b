/*
 * Handles the bytes the BLE connection delivers in reply to a written command. Every mode first
 * removes the pending timeout runnable from the channel's handler, so that a timeout which has not
 * yet run will not run after the reply. It then passes the reply bytes and the caller's callback
 * to a task on the channel's executor. Modes 0, 2 and the default use AckCheckTask, while modes 1,
 * 3 and 4 use CmdAckRunnable, each with its own tag number. When the callback is null, no task is
 * queued.
 */
package app.radar;

import java.util.concurrent.Executor;

import app.radar.ble.AckCheckTask;
import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;
import app.radar.ble.TimeoutTask;

import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

public final class NotifyCallback implements BleConnection.BytesCallback {

    /**
     * Chooses the reply task. ConnectCallback creates this class with mode 4, and
     * ParamSubmitListener's default branch creates it with mode 3.
     */
    public final int mode;

    public final BleCommandSender commandSender;

    /**
     * This is the same instance the sender posted with a 3000 ms delay. removeCallbacks cancels it
     * only by that identity, so the sender must pass the object it posted.
     */
    public final Runnable timeoutRunnable;

    public final BleConnection.ResultCallback callback;

    public NotifyCallback(BleCommandSender commandSender, TimeoutTask timeoutTask, BleConnection.ResultCallback callback, int mode) {
        this.mode = mode;
        this.commandSender = commandSender;
        this.timeoutRunnable = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] value) {
        switch (this.mode) {
            case 0:
                BleCommandSender sender = this.commandSender;
                Runnable timeout = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback = this.callback;
                // The timeout is cancelled before anything is queued, so it cannot fire while the
                // reply is still waiting on the executor.
                sender.channel.handler.removeCallbacks(timeout);
                if (resultCallback != null) {
                    // The reply work runs on the channel executor rather than on the thread that
                    // delivered the bytes.
                    Executor executor = sender.channel.executor;
                    executor.execute(new AckCheckTask(value, resultCallback, 9));
                }
                break;
            case 1:
                BleCommandSender sender2 = this.commandSender;
                Runnable timeout2 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback2 = this.callback;
                sender2.channel.handler.removeCallbacks(timeout2);
                if (resultCallback2 == null) {
                    Rd03eRangingCmdUtils.isDisableEditCmdAckSuccess(value);
                } else {
                    Executor executor2 = sender2.channel.executor;
                    executor2.execute(new CmdAckRunnable(value, resultCallback2, 7));
                }
                break;
            case 2:
                BleCommandSender sender3 = this.commandSender;
                Runnable timeout3 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback3 = this.callback;
                sender3.channel.handler.removeCallbacks(timeout3);
                if (resultCallback3 != null) {
                    Executor executor3 = sender3.channel.executor;
                    executor3.execute(new AckCheckTask(value, resultCallback3, 12));
                }
                break;
            case 3:
                BleCommandSender sender4 = this.commandSender;
                Runnable timeout4 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback4 = this.callback;
                sender4.channel.handler.removeCallbacks(timeout4);
                if (resultCallback4 != null) {
                    Executor executor4 = sender4.channel.executor;
                    // This is the reply path for ParamSubmitListener's default mode. Its
                    // ParamWriteCallback in mode 1 then stores the four noise coefficients when
                    // the status is 0.
                    executor4.execute(new CmdAckRunnable(value, resultCallback4, 9));
                }
                break;
            case 4:
                BleCommandSender sender5 = this.commandSender;
                Runnable timeout5 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback5 = this.callback;
                sender5.channel.handler.removeCallbacks(timeout5);
                if (resultCallback5 != null) {
                    Executor executor5 = sender5.channel.executor;
                    // This is the reply path for the command that ConnectCallback writes in its
                    // non-zero mode.
                    executor5.execute(new CmdAckRunnable(value, resultCallback5, 10));
                }
                break;
            default:
                BleCommandSender sender6 = this.commandSender;
                Runnable timeout6 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback6 = this.callback;
                sender6.channel.handler.removeCallbacks(timeout6);
                if (resultCallback6 != null) {
                    Executor executor6 = sender6.channel.executor;
                    executor6.execute(new AckCheckTask(value, resultCallback6, 11));
                }
                break;
        }
    }
}
