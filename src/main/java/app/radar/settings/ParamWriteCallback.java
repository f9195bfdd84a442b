/*
 * Handles the device's reply to a per-gate threshold write. On code 0 it copies trigger and
 * maintain into the activity's params arrays at position and posts a CommandResultTask with 5; any
 * other code posts a PostedTask with 10. Replies that arrive once the activity is destroyed or
 * finishing are ignored.
 */
package app.radar.settings;

import androidx.activity.PostedTask;

import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;

import app.radar.ble.BleConnection;
import app.radar.model.CommandResultTask;

/**
 * Result for writing the trigger and maintain thresholds of one gate. They are stored locally only after the device reports success.
 */
public final class ParamWriteCallback implements BleConnection.ResultCallback {
    public final Rd03ParamSettingsActivity activity;
    public final float trigger;
    public final float maintain;
    /**
     * Index into both per-gate arrays, so it must be within their bounds.
     */
    public final int position;

    public ParamWriteCallback(Rd03ParamSettingsActivity activity, int position, float trigger, float maintain) {
        this.activity = activity;
        this.position = position;
        this.trigger = trigger;
        this.maintain = maintain;
    }

    @Override
    public final void onResult(int code, Object data) {
        if (!activity.isDestroyedOrFinishing()) {
            if (code == 0) {
                ParsedFrame config = activity.params;
                config.triggerEnergyOfRangeGate[position] = trigger;
                config.maintainEnergyOfRangeGate[position] = maintain;
                activity.handler.post(new CommandResultTask(position, 5, activity));
            } else {
                activity.handler.post(new PostedTask(10, activity));
            }
        }
    }
}
