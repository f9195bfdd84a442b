/*
 * Forwards a user toggle of a device row's switch to the fragment. It logs the new checked value,
 * then calls sendSwitchCommand with the stored position and device. The checked value itself is
 * not passed on, so what gets sent depends only on the fragment and the device.
 */
package app.nfc.callbacks;

import android.util.Log;
import android.widget.CompoundButton;

import com.quaverel.nfc.NfcFragment;

public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final NfcFragment fragment;
    public final Device device;
    public final int position;

    public SwitchListener(NfcFragment nfcFragment, Device device, int i) {
        this.fragment = nfcFragment;
        this.device = device;
        this.position = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        NfcFragment fragment = this.fragment;
        Device device = this.device;
        int i = this.position;
        Log.e("NfcFragment", "sendSwitch: " + z);
        fragment.sendSwitchCommand(i, device);
    }
}
