/*
 * Sends a switch command when a device row's switch is toggled, but undoes any toggle that comes
 * within 800 ms of the last accepted one.
 */
package app.nfc.callbacks;

import android.os.SystemClock;
import android.util.Log;
import android.widget.CompoundButton;

import com.quaverel.nfc.NfcFragment;

public final class DebouncedCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NfcFragment fragment;
    public final Device device;
    public final int position;
    /**
     * This starts at 0, so elapsed realtime is normally well past 800 ms and the first toggle is
     * accepted.
     */
    public long lastClickTime;

    public DebouncedCheckListener(NfcFragment nfcFragment, Device device, int position) {
        this.fragment = nfcFragment;
        this.device = device;
        this.position = position;
        this.lastClickTime = 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 800) {
            // A rejected toggle is reversed on the control, so the switch does not show a state
            // that was never sent.
            compoundButton.setChecked(!isChecked);
            return;
        }
        Log.e("NfcFragment", "sendSwitch: " + isChecked);
        this.fragment.sendSwitchCommand(this.position, this.device);
        // The timestamp is taken after `sendSwitchCommand` returns, so the 800 ms window counts
        // from the end of the send.
        this.lastClickTime = SystemClock.elapsedRealtime();
    }
}
