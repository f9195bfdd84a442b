/*
 * Handles two buttons on the ranging data screen, both ignored while the activity is reconnecting.
 * Mode 0 sends a command whose result goes to ConnectionCallback mode 0, which opens settings on
 * success. Other modes send a wrapped command whose result reaches RangingResponseHandler mode 3,
 * which shows success and closes the screen, or shows failure.
 */
package app.radar;

import android.view.View;

import com.quaverel.radar.rd03eranging.Rd03eRangingDataActivity;

public final class RangingActionListener implements View.OnClickListener {

    public final int mode;
    public final Rd03eRangingDataActivity activity;

    public RangingActionListener(Rd03eRangingDataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                if (!this.activity.isReconnecting()) {
                    // CommandSuccessRunnable passes params to the settings screen, so the command
                    // is skipped until params has been loaded.
                    if (this.activity.params != null) {
                        BleCommandSender sender = this.activity.commandSender;
                        sender.sendWithCallback(new ConnectionCallback(this.activity, 0));
                    }
                }
                break;
            default:
                if (!this.activity.isReconnecting()) {
                    BleCommandSender sender = this.activity.commandSender;
                    RangingResponseHandler handler = new RangingResponseHandler(activity, 3);
                    // Checked here as well as inside sendWithCallback, so the wrapper is not even
                    // built when no GATT is held.
                    if (sender.channel.gatt != null) {
                        sender.sendWithCallback(new ConnectCallback(sender, handler, 1));
                    }
                }
                break;
        }
    }
}
