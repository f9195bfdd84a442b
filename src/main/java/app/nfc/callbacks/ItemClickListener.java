/*
 * Opens the fragment's control dialog for a device and its list position on click. The kind
 * decides where the fragment comes from: kind 0 treats the owner as the NfcFragment itself, and
 * any other kind treats it as an NfcScanCallback and uses its fragment field. The owner must match
 * the kind, or the cast throws ClassCastException.
 */
package app.nfc.callbacks;

import android.view.View;

import com.quaverel.nfc.NfcFragment;
import com.quaverel.nfc.NfcScanCallback;

public final class ItemClickListener implements View.OnClickListener {

    public final int kind;
    public final Object owner;
    public final Device device;
    public final int position;

    public ItemClickListener(Object obj, Device device, int i, int i2) {
        this.kind = i2;
        this.owner = obj;
        this.device = device;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            default: {
                NfcScanCallback scanCallback = (NfcScanCallback) this.owner;
                Device device = this.device;
                int i = this.position;
                NfcFragment nfcFragment = scanCallback.fragment;
                nfcFragment.showControlDialog(i, device);
                return;
            }
            case 0: {
                NfcFragment nfcFragment = (NfcFragment) this.owner;
                Device device = this.device;
                int i = this.position;
                nfcFragment.showControlDialog(i, device);
                return;
            }
        }
    }
}
