/*
 * Runs when a command's reply does not arrive within the delay it was posted with. It closes the
 * session's pending command and reports code 10001 to the waiting callback, if there is one. Every
 * mode takes the same path, so the mode value does not change the outcome.
 */
package app.radar.ble2;

import app.radar.ble.BleConnection;

public final class CommandTimeoutTask implements Runnable {
    public final int mode;
    public final RadarBleSession       sess;
    public final BleConnection.ResultCallback cb;

    public CommandTimeoutTask(RadarBleSession sess, BleConnection.ResultCallback cb, int mode) {
        this.mode = mode;
        this.sess = sess;
        this.cb = cb;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // stopCommand installs its own reply listener, so a reply that arrives after this
                // timeout goes to that listener and not to the abandoned request.
                sess.stopCommand();
                if (cb != null) {
                    cb.onResult(10001, null);
                }
                return;
            case 1:
                sess.stopCommand();
                if (cb != null) {
                    cb.onResult(10001, null);
                }
                return;
            case 2:
                sess.stopCommand();
                if (cb != null) {
                    cb.onResult(10001, null);
                }
                return;
            default:
                sess.stopCommand();
                if (cb != null) {
                    cb.onResult(10001, null);
                }
                return;
        }
    }
}
