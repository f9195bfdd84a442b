package app.radar.ble2;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;

import app.radar.ble.BleConnection;
import app.radar.ble.ResponseForwarder;
import app.radar.ble.TimeoutTask;
import com.quaverel.radarsdk.rd01.Rd01CmdUtils;

/**
 * Confirms the two-value dialog on the Rd01 settings screen and writes both values for one channel
 * to the radar, with a 3-second reply timeout.
 */
public final class ParamConfirmClickListener implements View.OnClickListener {
    public final Rd01ParamSettingsActivity activity;
    public final EditText hoursInput;
    public final EditText minutesInput;
    public final int channel;

    public ParamConfirmClickListener(Rd01ParamSettingsActivity rd01ParamSettingsActivity, EditText editText, EditText editText2, int n) {
        this.activity = rd01ParamSettingsActivity;
        this.hoursInput = editText;
        this.minutesInput = editText2;
        this.channel = n;
    }

    @Override
    public final void onClick(View view) {
        Rd01ParamSettingsActivity rd01ParamSettingsActivity = this.activity;
        String hoursText = this.hoursInput.getText().toString();
        String minutesText = this.minutesInput.getText().toString();
        int n = this.channel;
        // If either field is empty, the dialog stays open and nothing is sent.
        if (!TextUtils.isEmpty(hoursText) && !TextUtils.isEmpty(minutesText)) {
            byte hours = (byte) Integer.parseInt(hoursText);
            byte minutes = (byte) Integer.parseInt(minutesText);
            // Both values are checked after the cast to byte, and each must be at least 1.
            // Otherwise the dialog stays open.
            if (hours >= 1 && minutes >= 1) {
                // The dialog is dismissed before the params and connection checks, so it closes
                // even when nothing is sent.
                rd01ParamSettingsActivity.dialog.dismiss();
                if (rd01ParamSettingsActivity.params == null) {
                    return;
                }
                BleConnection bleConnection = rd01ParamSettingsActivity.bleConnection;
                if (bleConnection == null) {
                    return;
                }
                if (bleConnection.isDisconnected()) {
                    Toast.makeText(rd01ParamSettingsActivity, R.string.radar_le_reconnected_msg, 0).show();
                } else {
                    RadarBleSession radarBleSession = rd01ParamSettingsActivity.session;
                    byte channelByte = (byte) n;
                    ParamWriteCallback2 callback = new ParamWriteCallback2(rd01ParamSettingsActivity, n, hours, minutes);
                    // Without an open GATT, nothing is written and no toast appears.
                    if (radarBleSession.gattHandle.gatt != null) {
                        // Each parameter is a 2-byte id followed by its value byte and three zero
                        // bytes. For example, channel 2 with values 5 and 10 gives ids 0, 1 and 2
                        // carrying 2, 5 and 10 in a 20-byte body.
                        TimeoutTask timeoutTask = new TimeoutTask(1, callback);
                        // command 0x64 with parameter words 0, 1 and 2
                        byte[] frame = Rd01CmdUtils.buildSendCmd(new byte[]{100, 0, 0, 0, channelByte, 0, 0, 0, 1, 0, hours, 0, 0, 0, 2, 0, minutes, 0, 0, 0});
                        // The timeout and the response callback, which holds both the timeout task
                        // and the result callback, come before the write: the reply can beat it.
                        radarBleSession.gattHandle.handler.postDelayed(timeoutTask, 3000L);
                        radarBleSession.bleManager.dataListener = new ResponseForwarder(radarBleSession, timeoutTask, callback, 1);
                        radarBleSession.gattHandle.characteristic.setValue(frame);
                        BleConnection.BleWriteTarget gattHandle = radarBleSession.gattHandle;
                        gattHandle.gatt.writeCharacteristic(gattHandle.characteristic);
                    }
                }
            }
        }
    }
}
