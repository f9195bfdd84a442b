/*
 * Handles the confirm button of a two-field DualInputDialogBinding by mode. Each mode needs both
 * start and end text, dismisses activity.dialog, stops silently on null params or connection, and
 * shows a reconnect toast when disconnected before parsing both ints. It then writes a built
 * command to the BLE characteristic through commandSender.channel and posts a TimeoutTask on the
 * channel handler for 3000 ms. Last, it installs a NotifyCallback as the connection's data
 * listener, holding that same task and the result callback. Mode 0 uses PairSetCallback with
 * TimeoutTask 11 and NotifyCallback 5; any other mode uses ParamResultCallback with TimeoutTask 8
 * and NotifyCallback 2.
 */
package app.radar;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;
import databinding.DualInputDialogBinding;
import app.radar.ble.BleConnection;
import app.radar.ble.TimeoutTask;

public final class RangingSendClickListener implements View.OnClickListener {

    /**
     * 0 selects the PairSetCallback path; every other value selects the ParamResultCallback path.
     */
    public final int mode;
    public final Rd03eRangingParamSettingsActivity activity;
    public final DualInputDialogBinding dialog;

    public RangingSendClickListener(Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity, DualInputDialogBinding binding, int i) {
        this.mode = i;
        this.activity = rd03eRangingParamSettingsActivity;
        this.dialog = binding;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                DualInputDialogBinding binding = this.dialog;
                rd03eRangingParamSettingsActivity.getClass();
                String obj = binding.startInput.getText().toString();
                String str = binding.endInput.getText().toString();
                // Either field empty returns with the dialog still open; no order between start
                // and end is checked here.
                if (TextUtils.isEmpty(obj) || TextUtils.isEmpty(str)) {
                    return;
                }
                // Dismissed before the connection checks, so a click with no params or no
                // connection just closes the dialog.
                rd03eRangingParamSettingsActivity.dialog.dismiss();
                if (rd03eRangingParamSettingsActivity.params != null) {
                    if (rd03eRangingParamSettingsActivity.connection == null) {
                        return;
                    }
                    if (rd03eRangingParamSettingsActivity.connection.isDisconnected()) {
                        Toast.makeText(rd03eRangingParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Parsing happens after the connection checks, so a disconnected device shows
                    // the toast before the text is ever parsed.
                    int parseInt = Integer.parseInt(obj);
                    int parseInt2 = Integer.parseInt(str);
                    BleCommandSender bleCommandSender = rd03eRangingParamSettingsActivity.commandSender;
                    // The parsed pair, e.g. start 3 and end 8, is handed to the callback in that
                    // order.
                    PairSetCallback rangeSetCallback = new PairSetCallback(rd03eRangingParamSettingsActivity, parseInt, parseInt2);
                    // Without a GATT handle the method returns with nothing written and no
                    // callback run.
                    if (bleCommandSender.channel.gatt != null) {
                        TimeoutTask timeoutTask = new TimeoutTask(11, rangeSetCallback);
                        // setValue must come before writeCharacteristic, because the write sends
                        // whatever value the characteristic holds at that moment.
                        bleCommandSender.channel.characteristic.setValue(Rd03eRangingCmdUtils.buildSendCmd(new byte[]{}));
                        BleConnection.BleWriteTarget bleWriteTarget = bleCommandSender.channel;
                        bleWriteTarget.gatt.writeCharacteristic(bleWriteTarget.characteristic);
                        // The timeout is posted after the write is issued, and the same task goes
                        // to NotifyCallback, which ties the response and the 3 s fallback
                        // together.
                        bleCommandSender.channel.handler.postDelayed(timeoutTask, 3000);
                        // Overwrites the connection's single dataListener, so from now on only
                        // this command's handler receives incoming data.
                        bleCommandSender.connection.dataListener = new NotifyCallback(bleCommandSender, timeoutTask, rangeSetCallback, 5);
                        return;
                    }
                    return;
                }
                return;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                DualInputDialogBinding dialogBinding = this.dialog;
                rd03eRangingParamSettingsActivity2.getClass();
                String obj2 = dialogBinding.startInput.getText().toString();
                String str2 = dialogBinding.endInput.getText().toString();
                if (TextUtils.isEmpty(obj2) || TextUtils.isEmpty(str2)) {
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
                    int parseInt3 = Integer.parseInt(obj2);
                    int parseInt4 = Integer.parseInt(str2);
                    BleCommandSender bleCommandSender2 = rd03eRangingParamSettingsActivity2.commandSender;
                    // ParamResultCallback gets start, end and a fixed 1.
                    ParamResultCallback resultCallback = new ParamResultCallback(rd03eRangingParamSettingsActivity2, parseInt3, parseInt4, 1);
                    if (bleCommandSender2.channel.gatt != null) {
                        TimeoutTask timeoutTask2 = new TimeoutTask(8, resultCallback);
                        bleCommandSender2.channel.characteristic.setValue(Rd03eRangingCmdUtils.buildSendCmd(new byte[]{}));
                        BleConnection.BleWriteTarget bleWriteTarget2 = bleCommandSender2.channel;
                        bleWriteTarget2.gatt.writeCharacteristic(bleWriteTarget2.characteristic);
                        bleCommandSender2.channel.handler.postDelayed(timeoutTask2, 3000);
                        bleCommandSender2.connection.dataListener = new NotifyCallback(bleCommandSender2, timeoutTask2, resultCallback, 2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
