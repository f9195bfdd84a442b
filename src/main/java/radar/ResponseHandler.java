/*
 * Receives the radar's reply bytes as the client's data listener and passes them to the check for
 * the command that was just sent. Every kind first cancels its own timeout task on the connection
 * handler, so a reply that arrives in time stops the timeout from firing, and then runs the check
 * on the connection executor. openEngineeringMode installs kind 2, closeEngineeringMode installs
 * kind 4, and EngineeringModeWriter installs kinds 1 and 3.
 */
package radar;

import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;
import app.radar.ble.AckCheckTask;
import app.radar.ble.OtaSendRunnable;

public final class ResponseHandler implements BleConnection.BytesCallback {

    public final int kind;
    public final CommandSender commander;
    public final Runnable timeoutTask;
    public final BleConnection.ResultCallback callback;

    public ResponseHandler(final CommandSender commander, final Runnable timeoutTask,
                           final BleConnection.ResultCallback callback, final int kind) {
        this.kind = kind;
        this.commander = commander;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public void onBytes(final byte[] data) {
        switch (kind) {
            // Kinds 0, 1 and 3 drop the reply when there is no callback, after the timeout has
            // already been cancelled.
            case 0: {
                final BleConnection.BleWriteTarget charac = commander.writeTarget;
                charac.handler.removeCallbacks(timeoutTask);
                if (null != callback) {
                    charac.executor.execute(new AckParser(commander, data, callback, 0));
                }
                break;
            }
            case 1: {
                final BleConnection.BleWriteTarget charac = commander.writeTarget;
                charac.handler.removeCallbacks(timeoutTask);
                if (null != callback) {
                    charac.executor.execute(new AckParser(commander, data, callback, 1));
                }
                break;
            }
            case 2: {
                final BleConnection.BleWriteTarget charac = commander.writeTarget;
                charac.handler.removeCallbacks(timeoutTask);
                // With no callback, the reply only goes through the SDK's enable-edit ack check.
                if (null == callback) {
                    Rd03CmdUtils.isEnableEditCmdAckSuccess(data);
                } else {
                    charac.executor.execute(new OtaSendRunnable(commander, data, callback, 3));
                }
                break;
            }
            case 3: {
                final BleConnection.BleWriteTarget charac = commander.writeTarget;
                charac.handler.removeCallbacks(timeoutTask);
                if (null != callback) {
                    charac.executor.execute(new AckCheckTask(data, callback, 8));
                }
                break;
            }
            // Kind 4 from closeEngineeringMode lands here, and since that call passes no callback,
            // the disable-edit ack check is the branch it takes.
            default: {
                final BleConnection.BleWriteTarget charac = commander.writeTarget;
                charac.handler.removeCallbacks(timeoutTask);
                if (null == callback) {
                    Rd03CmdUtils.isDisableEditCmdAckSuccess(data);
                } else {
                    charac.executor.execute(new CmdAckRunnable(data, callback, 6));
                }
                break;
            }
        }
    }
}
