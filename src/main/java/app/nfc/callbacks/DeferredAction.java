/*
 * Holds one of two deferred UI jobs, chosen by which constructor built it. The fragment form
 * resyncs a device row's switch with the device state. It detaches the listener first, so
 * setChecked does not fire SwitchListener and send a command. It then attaches a new
 * SwitchListener for the same position. The activity form starts an upgrade from the first three
 * payload bytes, the position and a file Uri, with no firmware source.
 */
package app.nfc.callbacks;

import android.net.Uri;
import android.widget.Switch;

import com.quaverel.nfc.NfcFragment;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int arg;

    public DeferredAction(NfcFragment nfcFragment, Switch switchR, Device device, int i) {
        this.kind = 0;
        this.target = nfcFragment;
        this.payload = switchR;
        this.extra = device;
        this.arg = i;
    }

    public DeferredAction(RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity,
                              byte[] bArr, int i, Uri uri) {
        this.kind = 1;
        this.target = radarOtaBatchUpgradeProgressActivity;
        this.payload = bArr;
        this.arg = i;
        this.extra = uri;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default: {
                RadarOtaBatchUpgradeProgressActivity activity =
                        (RadarOtaBatchUpgradeProgressActivity) this.target;
                byte[] bArr = (byte[]) this.payload;
                activity.startUpgrade(bArr[0], bArr[1], bArr[2], this.arg, (Uri) this.extra, null);
                return;
            }
            case 0: {
                NfcFragment nfcFragment = (NfcFragment) this.target;
                Switch switchR = (Switch) this.payload;
                Device device = (Device) this.extra;
                int i = this.arg;
                nfcFragment.getClass();
                switchR.setOnCheckedChangeListener(null);
                // Only state 1 counts as on; every other state value leaves the switch off.
                switchR.setChecked(device.state == 1);
                switchR.setOnCheckedChangeListener(new SwitchListener(nfcFragment, device, i));
                return;
            }
        }
    }
}
