/*
 * Reports code 10001 to its result callback when run, and does nothing if the callback is null.
 * Every kind, 0 to 14 and the default, takes the same path, so kind never changes the outcome. A
 * ResponseForwarder that receives the reply first removes this runnable from its handler, so 10001
 * comes only when no reply arrived before the runnable ran.
 */
package app.radar.ble;

/** 超时触发的回调任务 */
public final class TimeoutTask implements Runnable {

    /**
     * Used only to pick a switch case, and since all cases match, any value behaves the same.
     */
    public final int kind;
    /**
     * May be null, in which case running the task has no effect.
     */
    public final BleConnection.ResultCallback callback;

    /**
     * Takes kind first, whereas the other tasks in this package take it last.
     */
    public TimeoutTask(int kind, BleConnection.ResultCallback callback){
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The cases are identical, so a new kind needs no case of its own because the default does
        // the same.
        switch (kind) {
            case 0:
                BleConnection.ResultCallback callback = this.callback;
                if (callback != null) {
                    // The code is the same for every kind, so a caller cannot tell from the result
                    // which kind timed out.
                    callback.onResult(10001, null);
                }

                break;
            case 1:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 2:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 3:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 4:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 5:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 6:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 7:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 8:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 9:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 10:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 11:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 12:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 13:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            case 14:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
            default:
                callback = this.callback;
                if (callback != null) {
                    callback.onResult(10001, null);
                }

                break;
        }
    }
}
