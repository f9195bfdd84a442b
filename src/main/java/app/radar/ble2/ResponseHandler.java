/*
 * Reply listener installed as the connection's dataListener for one pending command. Every mode
 * first removes its timeout task from the target's handler, so a reply that arrives in time keeps
 * the timeout from firing. The reply bytes are then handed to a task on the target's executor. The
 * mode chooses the consumer: a ResponseParseTask mode, an ack check, a session release, or an
 * upload step. With no callback, some modes still send stopCommand while others only check the ack
 * and drop the result.
 */
package app.radar.ble2;

import androidx.activity.FollowUpTask;

import java.util.concurrent.Executor;

import app.radar.ble.AckCheckTask;
import app.radar.ble.BleConnection;
import app.radar.ble.CmdAckRunnable;
import app.radar.ble.OtaSendRunnable;
import com.quaverel.radarsdk.rd01.Rd01CmdUtils;

public final class ResponseHandler implements BleConnection.BytesCallback
{
    public final int mode;
    public final RadarBleSession session;
    public final Runnable           timeoutTask;
    public final BleConnection.ResultCallback callback;

    public ResponseHandler(RadarBleSession session, Runnable timeoutTask, BleConnection.ResultCallback callback, int mode)
    {
        this.mode = mode;
        this.session = session;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] result)
    {
        switch (mode)
        {
            // Mode 0 serves sendCommand, and its reply is parsed against command 353. Without a
            // callback, the session is only released through stopCommand.
            case 0:
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                if (callback == null)
                {
                    session.gattHandle.executor.execute(new SessionReleaseTask(session, 0));
                }
                else
                {
                    session.gattHandle.executor.execute(new ResponseParseTask(session, result, callback, 0));
                }
                return;
            // Mode 1 serves sendFrame; without a callback the reply is dropped.
            case 1:
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                if (callback != null)
                {
                    session.gattHandle.executor.execute(new CmdAckRunnable(result, callback, 2));
                }
                return;
            // Mode 2 serves requestRead. ResponseParseTask mode 1 sends stopCommand only when the
            // edit-enable ack check fails.
            case 2:
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                if (callback == null)
                {
                    // The result is discarded because, with no callback, there is nobody to tell.
                    Rd01CmdUtils.isEnableEditCmdAckSuccess(result);
                }
                else
                {
                    session.gattHandle.executor.execute(new ResponseParseTask(session, result, callback, 1));
                }
                return;
            // Mode 3 is what stopCommand installs, always with a null callback, so its reply gets
            // only this check.
            case 3:
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                if (callback == null)
                {
                    Rd01CmdUtils.isDisableEditCmdAckSuccess(result);
                }
                else
                {
                    session.gattHandle.executor.execute(new AckCheckTask(result, callback, 1));
                }
                return;
            // Mode 4 serves ParamWriteCallback's default mode, and its reply is parsed against
            // command 354.
            case 4:
            {
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                Executor executor = session.gattHandle.executor;
                if (callback == null)
                {
                    executor.execute(new SessionReleaseTask(session, 1));
                }
                else
                {
                    executor.execute(new ResponseParseTask(session, result, callback, 2));
                }
                return;
            }
            // Mode 5 serves ParamWriteCallback mode 0, and mode 6 serves RadarCommandCallback's
            // default mode. Both end in an ack check on the executor and drop the reply when there
            // is no callback.
            case 5:
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                if (callback != null)
                {
                    session.gattHandle.executor.execute(new AckCheckTask(result, callback, 2));
                }
                return;
            case 6:
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                if (callback != null)
                {
                    session.gattHandle.executor.execute(new CmdAckRunnable(result, callback, 3));
                }
                return;
            // Modes 7 and above serve RadarCommandCallback mode 1. The reply goes to
            // OtaSendRunnable, or to FollowUpTask(10, session) when there is no callback.
            default:
            {
                session.gattHandle.handler.removeCallbacks(timeoutTask);
                Executor executor = session.gattHandle.executor;
                if (callback == null)
                {
                    executor.execute(new FollowUpTask(10, session));
                }
                else
                {
                    executor.execute(new OtaSendRunnable(session, result, callback, 2));
                }
                return;
            }
        }
    }
}
