/*
 * Refreshes one row of the fragment's device adapter by calling notifyItemChanged with the stored
 * position. Kind 0 and every other kind run the same code, so the kind value does not change the
 * result.
 */
package app.nfc.callbacks;

import com.quaverel.nfc.NfcFragment;

public final class FragmentTask implements Runnable {
    public final int kind;
    public final NfcFragment fragment;
    public final int position;

    public FragmentTask(NfcFragment nfcFragment, int i, int i2) {
        this.kind = i2;
        this.fragment = nfcFragment;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                NfcFragment nfcFragment = this.fragment;
                int i = this.position;
                nfcFragment.deviceAdapter.notifyItemChanged(i);
                return;
            }
            case 0: {
                NfcFragment nfcFragment = this.fragment;
                int i = this.position;
                nfcFragment.deviceAdapter.notifyItemChanged(i);
                return;
            }
        }
    }
}
