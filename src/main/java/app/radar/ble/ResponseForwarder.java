/*
 * Handles a command reply by first removing the pending timeout runnable from the owner's handler
 * and then, if a result callback exists, queuing validation of the reply on the owner's executor.
 * kind selects both the owner type and the validator: CmdAckRunnable kind 1 for a BleConnection,
 * AckCheckTask kind 3 for a RadarBleSession and CmdAckRunnable kind 16 otherwise. Removing the
 * timeout first keeps a not-yet-run TimeoutTask from also reporting 10001 after a reply.
 */
package app.radar.ble;

import app.radar.ble2.RadarBleSession;
import transport.CommandLink;

/** 指令应答处理回调 */
public final class ResponseForwarder implements BleConnection.BytesCallback {

    public final int kind;
    public final Object owner;
    /**
     * Timeout runnable posted by the sender; this class only removes it from the handler and never
     * runs it.
     */
    public final Runnable task;
    public final BleConnection.ResultCallback callback;

    /**
     * The type of owner depends on kind: 0 expects a BleConnection, 1 a RadarBleSession, anything
     * else a CommandLink. A mismatch throws ClassCastException.
     */
    public ResponseForwarder(Object owner, TimeoutTask task, BleConnection.ResultCallback callback, int kind){
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void onBytes(byte[] data) {
        switch (kind) {
            case 0:
                BleConnection connection = (BleConnection) owner;
                Runnable task = this.task;
                BleConnection.ResultCallback callback = this.callback;

                connection.mainHandler.removeCallbacks(task);

                // 收到串口指令应答的情况
                if (callback != null) {
                    // Without a callback, the reply only cancels the timeout and is otherwise
                    // dropped.
                    connection.workerPool.execute(new CmdAckRunnable(data, callback, 1));
                }

                break;
            case 1:
                RadarBleSession gattHandleSession = (RadarBleSession) owner;
                task = this.task;
                callback = this.callback;

                gattHandleSession.gattHandle.handler.removeCallbacks(task);

                // 收到串口指令应答的情况
                if (callback != null) {
                    // AckCheckTask kind 3 accepts only a frame of 10 or more bytes with control
                    // word 0x0164 and zero bytes 8 and 9.
                    gattHandleSession.gattHandle.executor.execute(new AckCheckTask(data, callback, 3));
                }

                break;
            default:
                CommandLink link = (CommandLink) owner;
                task = this.task;
                callback = this.callback;

                link.gattHandle.handler.removeCallbacks(task);

                // 收到串口指令应答的情况
                if (callback != null) {
                    link.gattHandle.executor.execute(new CmdAckRunnable(data, callback, 16));
                }

                break;
        }
    }
}
