/*
 * Delivers the results of the radar requests to Rd03lDataActivity and hands the follow-up work to
 * its handler. Parameter replies (type 0, type 2 and the default branch) store the RadarParams on
 * activity.params and then post a DataCommandRunnable or a CommandResultRunnable. Type 1 turns a
 * raw notification into a RangingPacket and posts it as RadarTaskRunnable 12. Type 0 uses
 * activity.pendingRequest, shared with the activity, to decide whether a failed read is retried.
 */
package app.radar.ble3;

import com.quaverel.radar.rd03l.Rd03lDataActivity;

import app.click.RadarTaskRunnable;
import app.radar.RangingPacket;
import app.radar.ble.BleConnection;

/**
 * type picks the handler, and any value above 2 uses the default branch. Every branch does nothing
 * while activity.isDestroyedOrFinishing().
 */
public final class DataCallback implements BleConnection.ResultCallback {
    public final Rd03lDataActivity activity;
    public final int type;

    public DataCallback(Rd03lDataActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onResult(int error, Object result) {
        Rd03lDataActivity activity;
        RadarParams params;
        RangingPacket packet;
        switch (type) {
            case 0:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    if (error == 0 && result instanceof RadarParams) {
                        params = (RadarParams) result;
                        activity.params = params;
                        activity.handler.post(new DataCommandRunnable(activity, 1));
                    } else if (activity.pendingRequest) {
                        activity.manager.requestData(new DataCallback(activity, 3));
                    }
                    // The flag is reset on success and on failure alike, so it covers only the
                    // current attempt.
                    activity.pendingRequest = false;
                }
                break;
            case 1:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    // A non-zero error posts nothing, so the activity gets no RadarTaskRunnable
                    // for that reply.
                    if (error == 0) {
                        byte[] packetData = (byte[]) result;
                        // A null frame, or one shorter than 10 bytes, still posts
                        // RadarTaskRunnable 12, but with a null packet.
                        if (packetData != null && packetData.length >= 10) {
                            packet = new RangingPacket();
                            packet.flag = packetData[6];
                            // value is an unsigned 16-bit number with byte 8 as the high byte and
                            // byte 7 as the low byte. For example, 0x2C at byte 7 and 0x01 at byte
                            // 8 give 0x012C = 300. error is reused here only as a temporary.
                            error = packetData[7] & 0xFF;
                            packet.value = (packetData[8] & 0xFF) << 8 | error;
                        } else {
                            packet = null;
                        }
                        activity.handler.post(new RadarTaskRunnable(12, activity, packet));
                    }
                }
                break;
            case 2:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing()) {
                    if (error == 0 && result instanceof RadarParams) {
                        params = (RadarParams) result;
                        activity.params = params;
                        activity.handler.post(new CommandResultRunnable(activity, 1));
                    } else {
                        activity.handler.post(new DataCommandRunnable(activity, 2));
                    }
                }
                break;
            default:
                activity = this.activity;
                if (!activity.isDestroyedOrFinishing() && error == 0 && result instanceof RadarParams) {
                    params = (RadarParams) result;
                    activity.params = params;
                    activity.handler.post(new DataCommandRunnable(activity, 3));
                }
        }
    }
}
