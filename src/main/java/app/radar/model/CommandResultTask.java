/*
 * Carries an int argument, a kind code and a target. On run it casts the target to the class that
 * kind expects and performs one step with the argument. The steps are: reporting a failed font
 * request, showing an HTTP status on the version screen, expiring a pending UDP request,
 * delivering a BLE status result, or confirming a sent radar command with a toast and the new
 * value on one of three settings screens. A target that does not match its kind throws
 * ClassCastException, and any kind outside 0 to 5 is treated as the ranging settings screen.
 */
package app.radar.model;

import android.widget.TextView;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import app.radar.ble.StatusCallback;

import app.nfc.registry.UdpClient;

/**
 * Runs one of several actions, chosen by {@link #kind}, on {@link #target}
 * with the int argument {@link #arg}.
 */
public final class CommandResultTask implements Runnable {
    /**
     * arg is read differently for each kind: as an error or status code, a message id, a value to
     * display or an adapter position.
     */
    public final int arg, kind;
    public final Object target;

    public CommandResultTask(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((android.provider.FontsContract.FontRequestCallback) target).onTypefaceRequestFailed(arg);
                break;
            }
            case 1: {
                ((VersionActivity) target).
                        showError("HTTP Code: " + arg);
                break;
            }
            case 2: {
                final UdpClient self = (UdpClient) target;
                final int msgId = arg;
                // The timeout entry and the callback are both removed before reporting, so a reply
                // for this id that arrives later finds no callback and the caller sees only code
                // 10002 with null data.
                self.timeouts.remove(msgId);
                UdpClient.ResponseCallback cb = (UdpClient.ResponseCallback) self.callbacks.remove(msgId);
                if (cb != null) {
                    cb.onResponse(10002, null);
                }
                break;
            }
            case 3: {
                StatusCallback cb = (StatusCallback) target;
                int rc = arg;
                cb.onResult(rc, null);
                break;
            }
            case 4: {
                final Rd01ParamSettingsActivity self = (Rd01ParamSettingsActivity) target;
                int val = arg;
                Toast.makeText(self, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                self.valueText.setText(String.valueOf(val));
                // return ends run here just as break does, since nothing follows the switch.
                return;
            }
            case 5: {
                final Rd03ParamSettingsActivity self = (Rd03ParamSettingsActivity) target;
                int val = arg;
                // arg is taken as the item position to rebind, so it must be a valid index in that
                // adapter.
                self.adapter.notifyItemChanged(val);
                Toast.makeText(self, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Rd03eRangingParamSettingsActivity self =
                        (Rd03eRangingParamSettingsActivity) target;
                int unmannedTime = arg;

                Toast.makeText(self, R.string.radar_command_send_success, Toast.LENGTH_SHORT).show();
                TextView valueText = self.binding.unmannedTimeItem.valueText;
                valueText.setText(String.valueOf(unmannedTime));
                break;
            }
        }
    }
}
