/*
 * Reports an error code with a null message to a StatusCallback on whatever thread runs it: 10002
 * for kind 0 and 10003 for any other kind.
 */
package app.radar.ble;

/** 异步回调错误回调 */
public final class ErrorCallbackTask implements Runnable {

    public final StatusCallback callback;
    public final int kind;

    public ErrorCallbackTask(StatusCallback callback, int kind){
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onResult(10002, null);
                break;
            default:
                callback.onResult(10003, null);
                break;
        }
    }
}
