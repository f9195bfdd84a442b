/*
 * Checks each edit to the fourth range field against lightOnRange3 and, when the value is greater,
 * stores it in lightOnRange4 and persists it under LIGHT_ON_RANGE_4. A value at or below the bound
 * instead posts a FollowUpTask on the activity's handler after one second. Any task already held
 * in the activity's shared delayedRunnable slot is cancelled first, so at most one task from this
 * slot is pending.
 */
package app.radar.ui;

import android.text.Editable;

import androidx.activity.FollowUpTask;

import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;

import app.radar.ble.BaseTextWatcher;

public final class RangeFourTextWatcher extends BaseTextWatcher {
    public final Rd03eGestureDataActivity activity;

    public RangeFourTextWatcher(Rd03eGestureDataActivity rd03eGestureDataActivity) {
        this.activity = rd03eGestureDataActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!Rd03eGestureDataActivity.isEmptyInput(editable)) {
            int parseInt = Integer.parseInt(editable.toString());
            Rd03eGestureDataActivity rd03eGestureDataActivity = this.activity;
            // Equal to lightOnRange3 counts as out of range.
            if (parseInt <= rd03eGestureDataActivity.lightOnRange3) {
                // Below the left bound: replace any pending delayed task
                Runnable pending = rd03eGestureDataActivity.delayedRunnable;
                if (pending != null) {
                    rd03eGestureDataActivity.handler.removeCallbacks(pending);
                }
                Rd03eGestureDataActivity target = this.activity;
                target.delayedRunnable = new FollowUpTask(15, this);
                // With lightOnRange3 at 50, typing 50 or 40 lands here, and each keystroke
                // restarts the one-second delay.
                target.handler.postDelayed(target.delayedRunnable, 1000);
                return;
            }
            Runnable pending = rd03eGestureDataActivity.delayedRunnable;
            if (pending != null) {
                rd03eGestureDataActivity.handler.removeCallbacks(pending);
                // delayedRunnable is shared with the other range watchers, so this cancels their
                // pending task too.
                this.activity.delayedRunnable = null;
            }
            Rd03eGestureDataActivity target = this.activity;
            // The field is set before the asynchronous apply() so later bound checks see the new
            // value at once.
            target.lightOnRange4 = parseInt;
            target.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_4", parseInt).apply();
        }
    }
}
