/*
 * Checks each edit of the first bound field against the activity's second bound. A value below it
 * is stored on the activity and in shared preferences at once and cancels any delayed task;
 * otherwise the activity's shared delayedRunnable is replaced by a PostedTask that runs after one
 * second.
 */
package app.radar.ui;

import android.text.Editable;

import androidx.activity.PostedTask;

import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;

import app.radar.ble.BaseTextWatcher;

public final class RangeOneTextWatcher extends BaseTextWatcher {
    public final Rd03eGestureDataActivity activity;

    public RangeOneTextWatcher(Rd03eGestureDataActivity rd03eGestureDataActivity) {
        this.activity = rd03eGestureDataActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!Rd03eGestureDataActivity.isEmptyInput(editable)) {
            int parseInt = Integer.parseInt(editable.toString());
            Rd03eGestureDataActivity rd03eGestureDataActivity = this.activity;
            // With lightOnRange2 = 50, typing 50 schedules the task while 49 is stored.
            if (parseInt >= rd03eGestureDataActivity.lightOnRange2) {
                // Out of range: replace any pending delayed task with a new one
                Runnable pending = rd03eGestureDataActivity.delayedRunnable;
                if (pending != null) {
                    rd03eGestureDataActivity.handler.removeCallbacks(pending);
                }
                Rd03eGestureDataActivity target = this.activity;
                // The handler runs this task after 1000 ms unless a later edit that reaches these
                // branches removes it first.
                target.delayedRunnable = new PostedTask(12, this);
                target.handler.postDelayed(target.delayedRunnable, 1000);
                return;
            }
            Runnable pending = rd03eGestureDataActivity.delayedRunnable;
            if (pending != null) {
                rd03eGestureDataActivity.handler.removeCallbacks(pending);
                // Null records that no delayed task is pending.
                this.activity.delayedRunnable = null;
            }
            Rd03eGestureDataActivity target = this.activity;
            target.lightOnRange1 = parseInt;
            target.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_1", parseInt).apply();
        }
    }
}
