/*
 * Two more buttons of the ranging data screen, each doing nothing while reconnecting. Mode 0
 * queries through queryWithCallback, and RangingResponseHandler mode 2 passes a RadarParams result
 * on to ResponseRunnable. Other modes wrap ConnectionCallback mode 1 in ActionCallback, so the
 * outcome appears as a success toast with the screen finishing, or as a failure toast.
 */
package app.radar;

import android.view.View;

import app.nfc.callbacks.ActionCallback;

import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;

public final class RangingClickListener implements View.OnClickListener {

    public final int mode;
    public final Rd03eRangingDataActivity activity;

    public RangingClickListener(Rd03eRangingDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                if (!this.activity.isReconnecting()) {
                    this.activity.commandSender.queryWithCallback(new RangingResponseHandler(activity, 2));
                }
                break;
            default:
                if (!this.activity.isReconnecting()) {
                    BleCommandSender sender = this.activity.commandSender;
                    ConnectionCallback callback = new ConnectionCallback(this.activity, 1);
                    if (sender.channel.gatt != null) {
                        sender.sendWithCallback(new ActionCallback(4, sender, callback));
                    }
                }
                break;
        }
    }
}
