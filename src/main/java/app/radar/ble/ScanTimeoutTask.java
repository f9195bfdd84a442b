/*
 * Ends a running scan when its time runs out and delivers the collected results.
 */
package app.radar.ble;

public final class ScanTimeoutTask implements Runnable {
    @Override
    public final void run() {
        synchronized (BleConnection.Scanner.lock) {
            BleConnection.Scanner.stop(true);
        }
    }
}
