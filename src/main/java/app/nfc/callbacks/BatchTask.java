/*
 * Runs one of two deferred jobs picked by kind. Kind 0 shows the success state in the fragment's
 * status holder, with a listener that opens the control dialog for the device at position arg. Any
 * other kind treats the target as the upgrade activity and starts an upgrade from the first three
 * payload bytes, arg and the activity's firmware source.
 */
package app.nfc.callbacks;

import com.quaverel.nfc.NfcFragment;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;

public final class BatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int arg;

    public BatchTask(int i, int i2, Object obj, Object obj2) {
        this.kind = i2;
        this.target = obj;
        this.payload = obj2;
        this.arg = i;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default: {
                RadarOtaBatchUpgradeProgressActivity activity =
                        (RadarOtaBatchUpgradeProgressActivity) this.target;
                // The payload must hold at least three bytes, or the indexing below throws.
                byte[] bArr = (byte[]) this.payload;
                activity.startUpgrade(bArr[0], bArr[1], bArr[2], this.arg, null, activity.firmwareSource);
                return;
            }
            case 0: {
                NfcFragment nfcFragment = (NfcFragment) this.target;
                Device device = (Device) this.payload;
                int i = this.arg;
                nfcFragment.statusHolder.showSuccessState(new ItemClickListener(nfcFragment, device, i, 0));
                return;
            }
        }
    }
}
