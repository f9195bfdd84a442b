/*
 * Shows nine radar gates in a RecyclerView, each row giving one gate's motion and static
 * sensitivity taken from two byte arrays, and opens an editing dialog when a row is tapped.
 * onCreateViewHolder fills in a default title before any bind. onBindViewHolder copies the title,
 * the two values and the click listener into the holder, and the holder's onClick reads those
 * copies back. A click goes through the listener's owning settings activity and uses its BLE
 * connection to choose between a reconnect toast and the dialog, which is stored in the activity
 * so the next click can dismiss it.
 */
package com.quaverel.radar.rd01;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;

import app.callback.GateClickListener;

import androidx.appcompat.app.AppCompatDialog;

import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;

import app.radar.ble2.ParamConfirmClickListener;
import app.radar.ble2.ParamDialogClickListener;
import app.radar.ble2.PercentInputWatcher;

import app.radar.binding.GateItemBinding;

/**
 * 门限适配器
 */
@SuppressLint("MissingPermission")
public final class GateAdapter extends RecyclerView.Adapter<GateAdapter.GateViewHolder> {

    /**
     * Per-gate motion sensitivities indexed by gate position; a null array, or one shorter than
     * nine, makes the missing gates show 0.
     */
    public byte[] moveThresholds;
    /**
     * Per-gate static sensitivities, with the same indexing and the same fallback to 0 as
     * moveThresholds.
     */
    public byte[] staticThresholds;
    /**
     * Row title prefix with the gate position appended, so a prefix P gives "P0" to "P8"; if left
     * null it is filled from a string resource when the first holder is created.
     */
    public String gateTitle;
    public GateClickListener listener = null;

    @Override
    public int getItemCount() {
        // 0~8，共 9 个门
        return 9;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull GateViewHolder holder, int position) {
        holder.titleView.setText(gateTitle + position);
        if (moveThresholds != null && position < moveThresholds.length) {
            holder.moveSensitivity = moveThresholds[position];
            // Java bytes are signed, so the value is masked to show 0–255; a stored -56 displays
            // as 200.
            holder.moveView.setText(String.valueOf(0xFF & holder.moveSensitivity));
        } else {
            holder.moveView.setText(String.valueOf(0));
            holder.moveSensitivity = 0;
        }
        if (staticThresholds != null && position < staticThresholds.length) {
            holder.staticSensitivity = staticThresholds[position];
            holder.staticView.setText(String.valueOf(0xFF & holder.staticSensitivity));
        } else {
            holder.staticView.setText(String.valueOf(0));
            holder.staticSensitivity = 0;
        }
        // The listener is handed to each holder on bind. onClick later casts it to
        // GateClickListener, whose owner must be an Rd01ParamSettingsActivity.
        holder.listener = listener;
    }

    @NonNull
    @Override
    public GateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A holder is always created before it is first bound, so this fills the title before
        // onBindViewHolder uses it.
        if (gateTitle == null) {
            gateTitle = parent.getContext().getString(R.string.radar_door);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new GateViewHolder(GateItemBinding.inflate(inflater, parent));
    }

    /**
     * Empty type under which the holder keeps its listener; the adapter's GateClickListener is
     * assigned to it on bind.
     */
    public interface OnItemClickListener {
    }

    /**
     * Holds one row's views together with copies of the bound gate's values and listener.
     */
    public static final class GateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public OnItemClickListener listener = null;
        public final TextView titleView;
        public final TextView moveView;
        public final TextView staticView;
        /**
         * Raw bytes of the gate last bound to this holder, read back in onClick to prefill the
         * dialog.
         */
        public byte moveSensitivity;
        public byte staticSensitivity;
        /**
         * Elapsed-realtime of the last click that got past the 600 ms guard; the initial 0 lets
         * the first click through.
         */
        public long lastClickTime = 0;

        public GateViewHolder(GateItemBinding binding) {
            super(binding.root);
            titleView = binding.tvTitle;
            moveView = binding.tvMove;
            staticView = binding.tvStatic;
            // Only the click area forwards taps to onClick, not the whole row.
            binding.clickArea.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            // A click within 600 ms of the last accepted one is dropped without updating
            // lastClickTime, so after an accepted click at 1000 ms a click at 1300 is ignored and
            // one at 1600 passes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
                // 多次点击无效
                return;
            }
            OnItemClickListener listener = this.listener;
            if (listener != null) {
                int position = getLayoutPosition();
                // The holder's fields are copied to locals before the dialog is built, so the
                // prefilled values are those of this holder's last bind.
                byte moveSensitivity = this.moveSensitivity;
                byte staticSensitivity = this.staticSensitivity;
                // The cast throws ClassCastException unless the listener is a GateClickListener
                // owned by an Rd01ParamSettingsActivity.
                Rd01ParamSettingsActivity activity =
                        (Rd01ParamSettingsActivity) ((GateClickListener) listener).owner;
                Log.e("ParamSettingsActivity", "OnItemClick: " + position);
                BleConnection device = activity.bleConnection;
                if (device != null) {
                    if (device.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // 关闭已显示的输入框
                        AppCompatDialog dialog = activity.dialog;
                        // Any open input dialog is closed first, so only one dialog is shown. The
                        // new one replaces activity.dialog below.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        View dialogView = LayoutInflater.from(activity)
                                .inflate(R.layout.radar_2_vertical_input_dialog, null, false);
                        ((TextView) dialogView.findViewById(R.id.tvTitle))
                                .setText(activity.getString(R.string.radar_door) + position);
                        EditText moveInput = (EditText) dialogView.findViewById(R.id.et1);
                        ((TextView) dialogView.findViewById(R.id.tv1)).setText(R.string.radar_motion_sensitivity);
                        // A single watcher instance serves both inputs, and it is attached before
                        // setText, so the prefilled values also pass through it.
                        PercentInputWatcher watcher = new PercentInputWatcher();
                        moveInput.addTextChangedListener(watcher);
                        moveInput.setText(String.valueOf(moveSensitivity & 0xff));
                        EditText staticInput = (EditText) dialogView.findViewById(R.id.et2);
                        ((TextView) dialogView.findViewById(R.id.tv2)).setText(R.string.radar_static_sensitivity);
                        staticInput.addTextChangedListener(watcher);
                        staticInput.setText(String.valueOf(staticSensitivity & 0xff));
                        dialogView.findViewById(R.id.btn2)
                                .setOnClickListener(new ParamDialogClickListener(activity, 2));
                        dialogView.findViewById(R.id.btn1)
                                .setOnClickListener(new ParamConfirmClickListener(activity, moveInput, staticInput, position));
                        activity.dialog = ActivityManager.showRoundedDialog(activity, dialogView);
                        moveInput.setFocusable(true);
                        moveInput.setFocusableInTouchMode(true);
                        moveInput.requestFocus();
                        // The keyboard opens on the focused motion input.
                        activity.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
            // Also updated when no dialog opens because the listener or device is null or the
            // device is disconnected.
            lastClickTime = SystemClock.elapsedRealtime();
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
