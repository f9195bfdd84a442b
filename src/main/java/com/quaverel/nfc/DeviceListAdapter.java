/*
 * Renders a shared list of Device objects as rows and sends row taps back to the NFC fragment.
 * onBindViewHolder stores the position and device in each DeviceViewHolder. The holder's click
 * handlers later read those fields and reach the fragment through the DeviceItemListener the
 * holder was built with. The adapter's selectMode flag decides, at each bind, whether a row shows
 * its power switch or its check mark. A long press outside select mode selects that device and
 * tells the fragment through onChanged(true).
 */
package com.quaverel.nfc;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;

import app.click.PowerIconClickListener;

import java.util.List;

import app.nfc.callbacks.DebouncedClickListener;
import app.nfc.callbacks.Device;

/**
 * The adapter extends the raw RecyclerView.Adapter type, so onBindViewHolder has to cast the
 * holder it receives.
 */
public final class DeviceListAdapter extends RecyclerView.Adapter {
    /**
     * The list passed to the constructor is kept by reference, so changes its owner makes show up
     * after a notify call.
     */
    public final List<Device> devices;
    /**
     * Handed to each holder when the holder is created. Holders created while this is still null
     * ignore taps and long presses.
     */
    public NfcFragment.DeviceItemListener listener = null;
    /**
     * Copied into each holder at bind time. Rows already on screen switch between switch and check
     * icons only after a rebind such as notifyDataSetChanged.
     */
    public boolean selectMode = false;

    public static final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView checkView;
        public TextView statusView;
        public ImageView iconView;
        public TextView nameView;
        public ImageView switchView;
        /**
         * Holds the mode from the last bind and drives only the icons; the click handlers read the
         * adapter's flag instead.
         */
        public boolean selectMode = false;
        public final ItemClickListener<Device> listener;
        /**
         * Set by onBindViewHolder together with device; clicks act on whatever these held at the
         * last bind.
         */
        public int position;
        public Device device;
        /**
         * Time of the last handled tap, taken from elapsedRealtime. Starting at 0 lets the first
         * tap through.
         */
        public long lastClickTime = 0;

        public DeviceViewHolder(View itemView, ItemClickListener<Device> listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            statusView = itemView.findViewById(R.id.tvOnOff);
            iconView = itemView.findViewById(R.id.iv);
            switchView = itemView.findViewById(R.id.ivSwitch);
            checkView = itemView.findViewById(R.id.ivCheck);
            this.listener = listener;
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            // Taps on the power icon go to a PowerIconClickListener given this holder, behind a
            // DebouncedClickListener. They do not pass through onClick or its 600 ms guard.
            PowerIconClickListener onSwitchClickListener = new PowerIconClickListener(1, this);
            DebouncedClickListener wrapperListener = new DebouncedClickListener(onSwitchClickListener);
            switchView.setOnClickListener(wrapperListener);
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // A tap within 600 ms of the last handled one is dropped without moving the stamp.
            // With the last tap handled at 10000 ms, a tap at 10450 gives 450 and returns, while a
            // tap at 10600 goes through.
            if (now - lastClickTime < 600) {
                return;
            }
            if (this.listener != null) {
                int position = this.position;
                Device device = this.device;
                // The cast requires the listener to be a DeviceItemListener; its fragment field
                // gives access to the adapter and the fragment callbacks.
                NfcFragment fragment = ((NfcFragment.DeviceItemListener) this.listener).fragment;
                DeviceListAdapter adapter = fragment.deviceAdapter;
                // In select mode a click toggles the check mark instead of opening the device
                if (adapter.selectMode) {
                    // XOR with true flips the flag, and notifyItemChanged rebinds only this row so
                    // its check icon is redrawn.
                    device.selected ^= true;
                    adapter.notifyItemChanged(position);
                } else {
                    fragment.onDeviceClick(position, device);
                }
            }
            // The stamp is written after the work, and also when listener is null, so the 600 ms
            // window counts from the end of handling.
            lastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        public boolean onLongClick(View v) {
            if (this.listener != null) {
                int position = this.position;
                Device device = this.device;
                NfcFragment fragment = ((NfcFragment.DeviceItemListener) this.listener).fragment;
                DeviceListAdapter adapter = fragment.deviceAdapter;
                // Outside select mode, the long press marks this device selected, calls
                // onChanged(true) and rebinds every row so each picks up the current mode.
                if (!adapter.selectMode) {
                    device.selected = true;
                    fragment.onChanged(true);
                    fragment.deviceAdapter.notifyDataSetChanged();
                } else {
                    // Already in select mode, the row is only redrawn and its selection is left as
                    // it was.
                    adapter.notifyItemChanged(position);
                }
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.nameView.getText() + "'";
        }

    }

    public interface ItemClickListener<T> {
    }

    public DeviceListAdapter(List<Device> items) {
        devices = items;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.rec_item_device, parent, false);
        return new DeviceViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_t, @SuppressLint("RecyclerView") int position) {
        DeviceViewHolder holder = (DeviceViewHolder) holder_t;
        holder.position = position;
        // get throws for a position out of range. A null entry is allowed and leaves the row's
        // views as an earlier bind left them.
        Device item = devices.get(position);
        holder.device = item;
        holder.selectMode = selectMode;
        if (item != null) {
            holder.nameView.setText(holder.device.name);
            // bound picks the online or offline text. A state of exactly 1 picks power_on, and any
            // other value picks power_off.
            holder.statusView.setText(holder.device.bound ? R.string.online : R.string.offline);
            holder.iconView.setImageResource(R.drawable.light);
            // The switch and the check mark are never both visible: select mode shows the check
            // and hides the switch.
            holder.switchView.setVisibility(holder.selectMode ? View.GONE : View.VISIBLE);
            holder.switchView.setImageResource(holder.device.state == 1 ? R.drawable.power_on : R.drawable.power_off);
            holder.checkView.setVisibility(holder.selectMode ? View.VISIBLE : View.GONE);
            holder.checkView.setImageResource(holder.device.selected ? R.drawable.ic_checked : R.drawable.ic_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return devices != null ? devices.size() : 0;
    }

}
