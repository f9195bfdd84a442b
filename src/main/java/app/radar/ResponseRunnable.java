/*
 * Hands a RadarParams payload to the data screen's showParams on whatever thread the runnable is
 * posted to. All three modes do the same thing. The payload is cast without a check, so callers
 * post it only after an instanceof RadarParams test, as ConnectionCallback and
 * RangingResponseHandler do.
 */
package app.radar;

import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;

public final class ResponseRunnable implements Runnable {

    public final int mode;
    public final Rd03eRangingDataActivity activity;
    public final Object payload;

    public ResponseRunnable(int mode, Rd03eRangingDataActivity activity, Object payload) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run() {
        Rd03eRangingDataActivity activity;
        switch (mode) {
            case 0:
                activity = this.activity;
                activity.showParams((RadarParams) payload);
                break;
            case 1:
                activity = this.activity;
                activity.showParams((RadarParams) payload);
                break;
            default:
                activity = this.activity;
                activity.showParams((RadarParams) payload);
                break;
        }
    }
}
