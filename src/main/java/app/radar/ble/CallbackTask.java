/*
 * Reports a fixed code with a null message to a StatusCallback on whatever thread runs it: -1 for
 * kind 0, 10002 for kind 1 and 2 for any other kind.
 */
package app.radar.ble;

/** 异步回调目标回调 */
public final class CallbackTask implements Runnable {

    public final StatusCallback callback;
    public final int kind;

    public CallbackTask(StatusCallback callback, int kind){
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onResult(-1, null);
                break;
            case 1:
                callback.onResult(10002, null);
                break;
            default:
                callback.onResult(2, null);
                break;
        }
    }
}
