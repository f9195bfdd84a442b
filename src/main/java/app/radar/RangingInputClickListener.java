/*
 * Handles the confirm button of a single-field DistanceInputDialog by mode. Both modes read the
 * text and return with the dialog still open when it cannot be sent; otherwise they dismiss
 * activity.dialog. After that they give up silently if params or the connection is null, and show
 * a reconnect toast if the connection is disconnected. Mode 0 sends the value through
 * commandSender.sendWithParams together with four stored range values. Any other mode writes a
 * command straight to the BLE characteristic and waits for a response, with a 3 s fallback.
 */
package app.radar;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;
import app.radar.dialog.DistanceInputDialog;
import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;

public final class RangingInputClickListener implements View.OnClickListener {

    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;
    public final DistanceInputDialog dialog;

    public RangingInputClickListener(Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity, DistanceInputDialog binding, int i) {
        this.mode = i;
        this.activity = rd03eRangingParamSettingsActivity;
        this.dialog = binding;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        int i2 = 0;
        switch (i) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                DistanceInputDialog binding = this.dialog;
                rd03eRangingParamSettingsActivity.getClass();
                String obj = binding.input.getText().toString();
                // Empty text returns before dismiss, so the user stays in the dialog to type a
                // value.
                if (TextUtils.isEmpty(obj)) {
                    return;
                }
                // The dialog closes before the params and connection checks, so a null params or
                // connection ends the click with the dialog gone and no message.
                rd03eRangingParamSettingsActivity.dialog.dismiss();
                if (rd03eRangingParamSettingsActivity.params != null) {
                    if (rd03eRangingParamSettingsActivity.connection == null) {
                        return;
                    }
                    if (rd03eRangingParamSettingsActivity.connection.isDisconnected()) {
                        Toast.makeText(rd03eRangingParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!TextUtils.isEmpty(obj)) {
                        i2 = Integer.parseInt(obj);
                    }
                    // The first four arguments are taken unchanged from params, and only the fifth
                    // is the typed value, e.g. 30; RangeSetCallback also receives that value.
                    rd03eRangingParamSettingsActivity.commandSender.sendWithParams(rd03eRangingParamSettingsActivity.params.movingRangeMin, rd03eRangingParamSettingsActivity.params.movingRangeMax, rd03eRangingParamSettingsActivity.params.inchingRangeMax, rd03eRangingParamSettingsActivity.params.inchingRangeMin, i2, new RangeSetCallback(rd03eRangingParamSettingsActivity, i2));
                    return;
                }
                return;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                DistanceInputDialog dialogBinding = this.dialog;
                rd03eRangingParamSettingsActivity2.getClass();
                String obj2 = dialogBinding.input.getText().toString();
                // A lone sign is rejected along with empty text because the signed input type set
                // by RangingDialogClickListener mode 3 allows typing just '-', and
                // Integer.parseInt("-") would throw.
                if (TextUtils.isEmpty(obj2) || "-".equals(obj2) || "+".equals(obj2)) {
                    return;
                }
                rd03eRangingParamSettingsActivity2.dialog.dismiss();
                if (rd03eRangingParamSettingsActivity2.params != null) {
                    if (rd03eRangingParamSettingsActivity2.connection == null) {
                        return;
                    }
                    if (rd03eRangingParamSettingsActivity2.connection.isDisconnected()) {
                        Toast.makeText(rd03eRangingParamSettingsActivity2, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int parseInt = Integer.parseInt(obj2);
                    BleCommandSender bleCommandSender = rd03eRangingParamSettingsActivity2.commandSender;
                    // The callback carries both the parsed int and the raw text, e.g. 12 and
                    // "+12".
                    SetParamCallback setParamCallback = new SetParamCallback(rd03eRangingParamSettingsActivity2, parseInt, obj2);
                    // Without a GATT handle nothing is written and the callback is never invoked.
                    if (bleCommandSender.channel.gatt != null) {
                        ErrorCallbackRunnable errorCallbackRunnable = new ErrorCallbackRunnable(13, setParamCallback);
                        bleCommandSender.channel.characteristic.setValue(Rd03eRangingCmdUtils.buildSendCmd(new byte[]{}));
                        BleConnection.BleWriteTarget bleWriteTarget = bleCommandSender.channel;
                        bleWriteTarget.gatt.writeCharacteristic(bleWriteTarget.characteristic);
                        // Posted after the write, so the 3000 ms count starts at send time;
                        // ReadResponseHandler is given the same runnable.
                        bleCommandSender.channel.handler.postDelayed(errorCallbackRunnable, 3000);
                        // Replaces the connection's single dataListener, so a listener set by an
                        // earlier command stops receiving data.
                        bleCommandSender.connection.dataListener = new ReadResponseHandler(bleCommandSender, errorCallbackRunnable, setParamCallback, 2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
