/*
 * Handles the confirm button of the Rd01 sensitivity dialog. It reads the motion and static
 * sensitivity fields for one channel, and when both are filled in and at least 1 it dismisses the
 * dialog and writes a single command frame to the GATT characteristic. A SensitivityWriteCallback
 * receives the outcome, either through the ResponseForwarder installed as the session's data
 * listener or through a TimeoutTask posted three seconds ahead. The params, bleConnection, session
 * and dialog it uses all come from the shared activity.
 */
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

public final class ParamConfirmClickListener implements View.OnClickListener {
    public final Rd01ParamSettingsActivity activity;
    public final EditText motionInput;
    public final EditText staticInput;
    /**
     * Index of the channel whose pair of sensitivities is set. It goes into the frame as one byte
     * and later indexes the params arrays in SensitivityWriteCallback.
     */
    public final int channel;

    public ParamConfirmClickListener(Rd01ParamSettingsActivity rd01ParamSettingsActivity, EditText motionInput, EditText staticInput, int channel) {
        this.activity = rd01ParamSettingsActivity;
        this.motionInput = motionInput;
        this.staticInput = staticInput;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        Rd01ParamSettingsActivity rd01ParamSettingsActivity = this.activity;
        String motionText = this.motionInput.getText().toString();
        String staticText = this.staticInput.getText().toString();
        int channel = this.channel;
        if (!TextUtils.isEmpty(motionText) && !TextUtils.isEmpty(staticText)) {
            // The cast keeps only the low eight bits, so 300 becomes 44 and 200 becomes -56, and a
            // negative byte then fails the check below. Text that is not an integer makes parseInt
            // throw.
            byte motionSensitivity = (byte) Integer.parseInt(motionText);
            byte staticSensitivity = (byte) Integer.parseInt(staticText);
            // An empty field or a value below 1 leaves the dialog open and sends nothing.
            if (motionSensitivity >= 1 && staticSensitivity >= 1) {
                rd01ParamSettingsActivity.dialog.dismiss();
                // The dialog is already gone at this point, so these returns end the click
                // silently when no params are loaded or no connection exists.
                if (rd01ParamSettingsActivity.params == null) {
                    return;
                }
                BleConnection bleConnection = rd01ParamSettingsActivity.bleConnection;
                if (bleConnection == null) {
                    return;
                }
                if (bleConnection.isDisconnected()) {
                    Toast.makeText(rd01ParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                } else {
                    RadarBleSession radarBleSession = rd01ParamSettingsActivity.session;
                    byte channelByte = (byte) channel;
                    SensitivityWriteCallback callback = new SensitivityWriteCallback(rd01ParamSettingsActivity, channel, motionSensitivity, staticSensitivity);
                    // With no GATT handle nothing is written, and the callback is never invoked.
                    if (radarBleSession.gattHandle.gatt != null) {
                        TimeoutTask timeoutTask = new TimeoutTask(1, callback);
                        // command 0x64 with parameter words 0, 1 and 2
                        byte[] frame = Rd01CmdUtils.buildSendCmd(new byte[]{100, 0, 0, 0, channelByte, 0, 0, 0, 1, 0, motionSensitivity, 0, 0, 0, 2, 0, staticSensitivity, 0, 0, 0});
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
