/*
 * Receives reply bytes from the BLE connection for a pending command, following the same pattern
 * as NotifyCallback but with its own task choices. Every mode first removes its timeout runnable
 * from the channel's handler. Then, if there is a callback, it runs a reply task on the channel's
 * executor: a BleTask in mode 0, an AckCheckTask in mode 2, and a CmdAckRunnable otherwise. Only
 * mode 0 still does work without a callback, queuing a PostedTask that receives the sender instead
 * of the reply.
 */
package app.radar;

import androidx.activity.PostedTask;
import androidx.emoji2.text.BleTask;

import java.util.concurrent.Executor;

import app.radar.ble.AckCheckTask;
import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;

public final class ReadResponseHandler implements BleConnection.BytesCallback {

    public final int mode;

    public final BleCommandSender commandSender;

    /**
     * Typed as Runnable, so it accepts both TimeoutTask and ErrorCallbackRunnable.
     * ParamSubmitListener passes an ErrorCallbackRunnable together with mode 3.
     */
    public final Runnable timeoutRunnable;

    public final BleConnection.ResultCallback callback;

    public ReadResponseHandler(BleCommandSender commandSender, Runnable timeoutRunnable, BleConnection.ResultCallback callback, int mode) {
        this.mode = mode;
        this.commandSender = commandSender;
        this.timeoutRunnable = timeoutRunnable;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] value) {
        switch (this.mode) {
            case 0:
                BleCommandSender sender = this.commandSender;
                Runnable timeout = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback = this.callback;
                // Removal is by instance, so this cancels only the runnable the sender posted for
                // this command.
                sender.channel.handler.removeCallbacks(timeout);
                Executor executor = sender.channel.executor;
                // Without a callback the reply bytes are not passed on, and the PostedTask
                // receives only the sender.
                if (resultCallback == null) {
                    executor.execute(new PostedTask(15, sender));
                } else {
                    // Unlike the tasks in the other modes, BleTask receives the sender as well as
                    // the bytes and the callback.
                    executor.execute(new BleTask(sender, value, resultCallback, 4));
                }
                break;
            case 1:
                BleCommandSender sender2 = this.commandSender;
                Runnable timeout2 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback2 = this.callback;
                sender2.channel.handler.removeCallbacks(timeout2);
                if (resultCallback2 != null) {
                    Executor executor2 = sender2.channel.executor;
                    executor2.execute(new CmdAckRunnable(value, resultCallback2, 8));
                }
                break;
            case 2:
                BleCommandSender sender3 = this.commandSender;
                Runnable timeout3 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback3 = this.callback;
                sender3.channel.handler.removeCallbacks(timeout3);
                if (resultCallback3 != null) {
                    Executor executor3 = sender3.channel.executor;
                    executor3.execute(new AckCheckTask(value, resultCallback3, 10));
                }
                break;
            default:
                BleCommandSender sender4 = this.commandSender;
                Runnable timeout4 = this.timeoutRunnable;
                BleConnection.ResultCallback resultCallback4 = this.callback;
                sender4.channel.handler.removeCallbacks(timeout4);
                if (resultCallback4 != null) {
                    Executor executor4 = sender4.channel.executor;
                    // Mode 3, the mode ParamSubmitListener uses, lands in this default branch.
                    executor4.execute(new CmdAckRunnable(value, resultCallback4, 11));
                }
                break;
        }
    }
}
