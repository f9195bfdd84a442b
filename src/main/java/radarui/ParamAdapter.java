/*
 * Feeds a RecyclerView with the screen's header view followed by one text row per gate. The two
 * threshold arrays are shared state. Rows draw from them, editGate copies them for the dialog, and
 * writeThresholds replaces each one only after the module accepts it. showResult then copies them
 * into the screen's params and redraws the edited row. callback supplies the screen; while it is
 * null, taps on gate rows do nothing.
 */
package radarui;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.quaverel.radar.Rd03lv2.Rd03lV2ParamSettingsActivity;
import com.quaverel.radarsdk.RadarBLEManager;

/**
 * The parameter list: row 0 is the header view (the general parameters), then one row per gate
 * with its trigger and maintain thresholds. A gate row tap edits both (0x72 trigger, 0x76
 * maintain) through the screen that callback belongs to.
 */
public final class ParamAdapter extends RecyclerView.Adapter<ParamAdapter.Holder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GATE = 1;

    public final View header;
    public ReadFirmwareCallback callback;
    /**
     * Indexed by gate number. After a successful write the array is replaced, not changed in
     * place.
     */
    public int[] triggerThreshold;
    public int[] maintainThreshold;

    public ParamAdapter(View header) {
        this.header = header;
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_GATE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The one header view is returned as is; only position 0 has this view type.
            return new Holder(header);
        }
        TextView row = new TextView(parent.getContext());
        // Padding values are in pixels, not dp.
        row.setPadding(36, 24, 36, 24);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position == 0) {
            return;
        }
        // Rows sit one past their gate because of the header, so position 3 shows gate 2.
        int gate = position - 1;
        TextView row = (TextView) holder.itemView;
        row.setText(row.getContext().getString(R.string.radar_sdk_gate_thresholds, gate,
                triggerThreshold[gate], maintainThreshold[gate]));
        row.setOnClickListener(v -> editGate(gate));
    }

    @Override
    public int getItemCount() {
        // Without thresholds only the header is shown.
        if (triggerThreshold == null || maintainThreshold == null) {
            return 1;
        }
        // Only gates present in both arrays get a row: 16 trigger and 8 maintain values give 1 + 8
        // = 9 rows.
        return 1 + Math.min(triggerThreshold.length, maintainThreshold.length);
    }

    private void editGate(int gate) {
        if (callback == null) {
            return;
        }
        // The screen comes from the callback; the adapter does not store it.
        Rd03lV2ParamSettingsActivity activity = callback.activity;
        if (!ParamClickAction.isConnected(activity)) {
            return;
        }
        // Both inputs start with the gate's current values.
        EditText trigger = numberInput(activity, triggerThreshold[gate]);
        EditText maintain = numberInput(activity, maintainThreshold[gate]);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 24, 48, 0);
        layout.addView(trigger);
        layout.addView(maintain);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.radar_trigger_threshold) + " / "
                        + activity.getString(R.string.radar_maintain_threshold))
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.radar_confirm, (dialog, which) -> {
                    // The edits go into copies, so bad input or a failed write leaves the shown
                    // arrays as they were.
                    int[] newTrigger = triggerThreshold.clone();
                    int[] newMaintain = maintainThreshold.clone();
                    try {
                        // An empty or non-integer entry in either field cancels the whole edit
                        // with the failure toast, and nothing is sent.
                        newTrigger[gate] = Integer.parseInt(trigger.getText().toString().trim());
                        newMaintain[gate] = Integer.parseInt(maintain.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    writeThresholds(activity, gate, newTrigger, newMaintain);
                })
                .show();
    }

    private static EditText numberInput(Rd03lV2ParamSettingsActivity activity, int value) {
        EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(String.valueOf(value));
        return editText;
    }

    /** Trigger thresholds first, then (after their ack) the maintain thresholds. */
    private void writeThresholds(Rd03lV2ParamSettingsActivity activity, int gate, int[] newTrigger, int[] newMaintain) {
        // The trigger write goes first. The maintain write starts only from its success callback,
        // so the two never run at once.
        activity.cmd.enableEditSetGateThresholdDisableEdit(newTrigger, (code, data) -> {
            if (code != RadarBLEManager.LE_SUCCESS) {
                showResult(activity, gate, false);
                return;
            }
            // The trigger array is kept before the maintain write. If that second write fails, the
            // row shows the new trigger values with the old maintain values.
            triggerThreshold = newTrigger;
            activity.cmd.enableEditSetSNRDisableEdit(newMaintain, (code2, data2) -> {
                if (code2 == RadarBLEManager.LE_SUCCESS) {
                    maintainThreshold = newMaintain;
                }
                showResult(activity, gate, code2 == RadarBLEManager.LE_SUCCESS);
            });
        });
    }

    private void showResult(Rd03lV2ParamSettingsActivity activity, int gate, boolean success) {
        // Result callbacks are posted to the screen's uiHandler before any view is touched.
        activity.uiHandler.post(() -> {
            if (activity.isDestroyedOrFinishing()) {
                return;
            }
            if (activity.params != null) {
                // params takes the adapter's current arrays even after a failure, so it matches
                // whichever part of the write succeeded.
                activity.params.triggerThreshold = triggerThreshold;
                activity.params.maintainThreshold = maintainThreshold;
            }
            // Only the edited row is redrawn, at gate + 1 because of the header.
            notifyItemChanged(gate + 1);
            Toast.makeText(activity, success ? R.string.radar_command_send_success : R.string.radar_command_send_fail,
                    Toast.LENGTH_SHORT).show();
        });
    }
}
