/*
 * Hands a single reply from the BLE connection to a thread waiting on a CountDownLatch. Both modes
 * store the bytes in slot 0 of the shared array and then count the latch down.
 */
package app.radar;

import java.util.concurrent.CountDownLatch;

import app.radar.ble.BleConnection;

public final class ResultLatchCallback implements BleConnection.BytesCallback {

    public final int mode;

    public final byte[][] result;

    public final CountDownLatch latch;

    public ResultLatchCallback(byte[][] result, CountDownLatch latch, int mode) {
        this.mode = mode;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public final void onBytes(byte[] value) {
        switch (this.mode) {
            case 0:
                // The store comes before countDown, so a thread returning from await sees the
                // reply. Any later reply overwrites slot 0.
                this.result[0] = value;
                this.latch.countDown();
                break;
            default:
                this.result[0] = value;
                this.latch.countDown();
                break;
        }
    }
}
