/*
 * Checks each edit of the third bound field, which must lie strictly between the activity's second
 * and fourth bounds. An in-range value is stored on the activity and in shared preferences
 * immediately and cancels any delayed task. An out-of-range value replaces the activity's shared
 * delayedRunnable with a task run after one second: a FollowUpTask when too low, a PostedTask when
 * too high, both given code 14 and this watcher.
 */
package app.radar.ui;

import android.text.Editable;

import androidx.activity.PostedTask;
import androidx.activity.FollowUpTask;

import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;

import app.radar.ble.BaseTextWatcher;

public final class RangeThreeTextWatcher extends BaseTextWatcher {
    public final Rd03eGestureDataActivity activity;

    public RangeThreeTextWatcher(Rd03eGestureDataActivity rd03eGestureDataActivity) {
        this.activity = rd03eGestureDataActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!Rd03eGestureDataActivity.isEmptyInput(editable)) {
            int parseInt = Integer.parseInt(editable.toString());
            Rd03eGestureDataActivity rd03eGestureDataActivity = this.activity;
            // With lightOnRange2 = 20 and lightOnRange4 = 60, 20 posts a FollowUpTask, 60 posts a
            // PostedTask, and 35 is stored.
            if (parseInt <= rd03eGestureDataActivity.lightOnRange2) {
                // Below the left bound: replace any pending delayed task
                Runnable pending = rd03eGestureDataActivity.delayedRunnable;
                if (pending != null) {
                    rd03eGestureDataActivity.handler.removeCallbacks(pending);
                }
                Rd03eGestureDataActivity target = this.activity;
                target.delayedRunnable = new FollowUpTask(14, this);
                // Posting after 1000 ms through the activity's handler lets a later edit that
                // reaches these branches remove the task before it runs.
                target.handler.postDelayed(target.delayedRunnable, 1000);
            } else if (parseInt >= rd03eGestureDataActivity.lightOnRange4) {
                // Above the right bound: replace any pending delayed task
                Runnable pending = rd03eGestureDataActivity.delayedRunnable;
                if (pending != null) {
                    rd03eGestureDataActivity.handler.removeCallbacks(pending);
                }
                Rd03eGestureDataActivity target = this.activity;
                target.delayedRunnable = new PostedTask(14, this);
                target.handler.postDelayed(target.delayedRunnable, 1000);
            } else {
                Runnable pending = rd03eGestureDataActivity.delayedRunnable;
                if (pending != null) {
                    rd03eGestureDataActivity.handler.removeCallbacks(pending);
                    // Null records that no delayed task is pending.
                    this.activity.delayedRunnable = null;
                }
                Rd03eGestureDataActivity target = this.activity;
                target.lightOnRange3 = parseInt;
                target.sharedPreferences.edit().putInt("LIGHT_ON_RANGE_3", parseInt).apply();
            }
        }
    }
}
