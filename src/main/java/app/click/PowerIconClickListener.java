package app.click;

import android.view.View;

import com.quaverel.nfc.DeviceListAdapter;
import com.quaverel.nfc.NfcFragment;

/**
 * Kind 1: the power icon of a device row switches that device through its fragment.
 */
public final class PowerIconClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PowerIconClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            default:
                DeviceListAdapter.DeviceViewHolder holder = (DeviceListAdapter.DeviceViewHolder) target;
                // Rows without the fragment's listener have nothing to switch.
                if (holder.listener instanceof NfcFragment.DeviceItemListener && holder.device != null) {
                    NfcFragment fragment = ((NfcFragment.DeviceItemListener) holder.listener).fragment;
                    fragment.sendSwitchCommand(holder.position, holder.device);
                }
                break;
        }
    }
}
