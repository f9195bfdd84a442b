/*
 * Posted to refresh the device list: it makes the scan callback's fragment adapter redraw its
 * rows.
 */
package app.nfc.callbacks;

import com.quaverel.nfc.NfcScanCallback;

public final class FlushRunnable implements Runnable {
    public final int mode;
    public final NfcScanCallback owner;

    public FlushRunnable(NfcScanCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both modes call `notifyDataSetChanged`, so `mode` does not change the outcome.
        switch (mode) {
            case 0:
                this.owner.fragment.deviceAdapter.notifyDataSetChanged();
                break;
            default:
                this.owner.fragment.deviceAdapter.notifyDataSetChanged();
                break;
        }
    }
}
