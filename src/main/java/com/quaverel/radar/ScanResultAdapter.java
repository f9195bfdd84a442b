/*
 * Lists BLE ScanResults from the results field and connects to one when its row is tapped. Binding
 * fills in the name, address, RSSI and a version string from RadarCmdUtils, and gives the holder
 * the adapter's listener. On a tap, the holder reaches the fragment through that listener's
 * fragment field. The prefix of the advertised name picks a data activity class and a packet
 * filter. The fragment then shows its loading overlay and stops scanning, and
 * BleConnection.connect runs with a RadarConnectionCallback that carries the chosen class.
 */
package com.quaverel.radar;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverel.radarsdk.RadarCmdUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.radar.rd01.Rd01DataActivity;
import com.quaverel.radar.rd03.Rd03DataActivity;
import com.quaverel.radar.rd03d.Rd03dDataActivity;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;
import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;
import com.quaverel.radar.rd03l.Rd03lDataActivity;
import com.quaverel.radar.rd04.Rd04DataActivity;

import java.util.List;

import app.radar.ui.FrameValidator;
import app.radar.ui.RadarActivityResultHandler;
import app.radar.ui.RadarConnectionCallback;
import app.radar.ui.ResponseValidator;

import app.radar.ble.BleConnection;

import databinding.RadarDeviceItemBinding;

@SuppressLint("MissingPermission")
public final class ScanResultAdapter extends RecyclerView.Adapter {

    /**
     * Copied into each holder at bind time; a holder bound while this is null ignores taps.
     */
    public RadarActivityResultHandler listener = null;

    /**
     * A null list counts as empty, and then no rows are bound.
     */
    public List<ScanResult> results;

    public static final class ScanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameView;
        public final TextView addressView;
        public final TextView infoView;
        public final TextView rssiView;
        public ScanResultClickListener<ScanResult> listener = null;
        public ScanResult scanResult;
        /**
         * Elapsed-realtime stamp of the last handled tap; starting at 0 lets the first tap
         * through.
         */
        public long lastClickTime = 0;

        public ScanViewHolder(RadarDeviceItemBinding binding) {
            super(binding.root);
            View v = binding.root;
            nameView = binding.nameText;
            nameView.setSelected(true);
            addressView = binding.addressText;
            infoView = binding.infoText;
            rssiView = binding.rssiText;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            long now = SystemClock.elapsedRealtime();
            // A tap within 600 ms of the last handled one is dropped: with the last handled at
            // 5000 ms, a tap at 5300 returns at once.
            if (now - lastClickTime < 600) {
                return;
            }
            if (this.listener != null) {
                // The layout position is used only in the log line; the connection uses the
                // ScanResult stored at bind time.
                int position = getLayoutPosition();
                ScanResult result = this.scanResult;
                RadarFragment fragment = ((RadarActivityResultHandler) this.listener).fragment;
                Log.e("RadarFragment", "OnItemClick: " + position);
                String deviceName = result.getScanRecord().getDeviceName();
                // Pick the data screen and frame validator by the radar model in the device name
                Class<?> activityClass;
                BleConnection.PacketFilter validator;
                // The longer prefixes are tested before plain "Rd-03". Without that order, a name
                // such as "Rd-03D-1" would match "Rd-03" and open Rd03DataActivity. A name like
                // "Rd-03E-Other" still falls through to the "Rd-03" case.
                if (deviceName.startsWith("Rd-01")) {
                    activityClass = Rd01DataActivity.class;
                    validator = new FrameValidator(0);
                } else if (deviceName.startsWith("Rd-03D")) {
                    activityClass = Rd03dDataActivity.class;
                    validator = new ResponseValidator(0);
                } else if (deviceName.startsWith("Rd-03E-Ranging")) {
                    activityClass = Rd03eRangingDataActivity.class;
                    validator = new FrameValidator(1);
                } else if (deviceName.startsWith("Rd-03E-Gesture")) {
                    activityClass = Rd03eGestureDataActivity.class;
                    validator = new ResponseValidator(1);
                } else if (deviceName.startsWith("Rd-03L")) {
                    activityClass = Rd03lDataActivity.class;
                    validator = new FrameValidator(2);
                } else if (deviceName.startsWith("Rd-03")) {
                    activityClass = Rd03DataActivity.class;
                    validator = new ResponseValidator(2);
                } else {
                    // A name matching none of the prefixes starts no connection, but the tap is
                    // still stamped so the 600 ms debounce applies.
                    if (!deviceName.startsWith("Rd-04")) {
                        lastClickTime = SystemClock.elapsedRealtime();
                        return;
                    }
                    activityClass = Rd04DataActivity.class;
                    validator = new FrameValidator(3);
                }
                fragment.showLoading(true);
                // The scan is stopped before the connection is opened, which ends the scanner and
                // shuts down the fragment's scheduler and executor.
                fragment.stopScan();
                // Each tap opens a new BleConnection. The callback receives the fragment and the
                // activity class picked above.
                new BleConnection().connect(fragment.activity, result, validator, new RadarConnectionCallback(0, fragment, activityClass));
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.nameView.getText() + "'";
        }
    }

    public interface ScanResultClickListener<T> {

    }

    @Override
    public ScanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ScanViewHolder(RadarDeviceItemBinding.inflate(inflater, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ScanViewHolder holder = (ScanViewHolder) viewHolder;
        // results is read without a null check; when it is null, getItemCount returns 0, so no
        // bind happens.
        ScanResult item = results.get(position);
        holder.scanResult = item;
        holder.nameView.setText(holder.scanResult.getScanRecord().getDeviceName());
        holder.addressView.setText(item.getDevice().getAddress());
        // The raw value is shown as reported, so -60 reads "RSSI: -60".
        holder.rssiView.setText("RSSI: " + item.getRssi());
        holder.listener = listener;
        holder.infoView.setText(RadarCmdUtils.getVersion(item));
    }

    @Override
    public int getItemCount() {
        return results != null ? results.size() : 0;
    }

}
