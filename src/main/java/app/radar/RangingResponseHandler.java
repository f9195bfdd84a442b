/*
 * Turns BLE results on the ranging data screen into work posted to the main handler; each mode
 * does nothing while the activity is destroyed or finishing. Modes 0 and 2 forward a successful
 * RadarParams result, mode 0 to DispatchTask 15 and mode 2 to ResponseRunnable. Mode 1 parses raw
 * notification bytes into a RangingPacket and forwards it to DispatchTask 14 unless the pause
 * switch is on. Other modes report success or failure through the data-screen runnables.
 */
package app.radar;

import android.os.SystemClock;

import app.radar.ble.BleConnection;
import app.radar.model.DispatchTask;

import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;

public final class RangingResponseHandler implements BleConnection.ResultCallback {

    public final int mode;
    public final Rd03eRangingDataActivity activity;

    public RangingResponseHandler(Rd03eRangingDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(int err, Object value) {
        switch (mode) {
            case 0:
                Rd03eRangingDataActivity activity = this.activity;
                if (!activity.isDestroyedOrFinishing() && err == 0) {
                    if (value instanceof RadarParams) {
                        activity.mainHandler.post(new DispatchTask(15, activity, value));
                    }
                }
                break;
            case 1:
                activity = this.activity;
                // While the pause switch is checked, incoming frames are dropped, not queued.
                if (!activity.isDestroyedOrFinishing() && !activity.binding.pauseSwitch.isChecked()) {
                    if (err == 0) {
                        if (value != null) {
                            // In this mode a non-null value must be a byte array, because the cast
                            // is unchecked.
                            byte[] buffer = (byte[]) value;
                            // parse returns null for fewer than 7 bytes, and that null is still
                            // posted to DispatchTask 14.
                            RangingPacket rangingPacket = RangingPacket.parse(buffer);
                            activity.mainHandler.post(new DispatchTask(14, activity, rangingPacket));
                        }
                    }
                    SystemClock.elapsedRealtime();
                }
                break;
            case 2:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing() && err == 0) {
                    if (value instanceof RadarParams) {
                        activity.mainHandler.post(new ResponseRunnable(1, activity, value));
                    }
                }
                break;
            default:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    if (err == 0) {
                        activity.mainHandler.post(new CommandSuccessRunnable(activity, 1));
                    } else {
                        activity.mainHandler.post(new CommandFailureRunnable(activity, 1));
                    }
                }
                break;
        }
    }
}
