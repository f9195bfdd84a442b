/*
 * Handles the confirm button of the gate parameter dialogs, with three behaviours chosen by mode.
 * Modes 0 and 1 serve the Rd03l settings screen: they read two integers, require a minimum (5 or
 * 10), edit one gate's entry in copies of two param arrays and pass the copies to the BLE manager
 * with a result callback. The default mode serves the Rd03 screen: it reads two dB floats,
 * converts them to linear values and builds a little-endian frame. It then writes the frame to the
 * GATT characteristic and arms a 3-second timeout next to a NotifyDataCallback. Every mode sends
 * nothing unless params and a connection exist and the link is not disconnected.
 */
package app.radar.ble3;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.radar.ble.BleConnection;
import app.radar.ble.ConfirmDialogFragment;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.settings.ParamWriteCallback;
import app.radar.settings.RadarBleClient;
import app.radar.settings.NotifyDataCallback;
import databinding.DualInputDialogBinding;
import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;
import com.quaverel.radarsdk.rd03.Rd03CmdUtils;

import androidx.activity.RadarCommands;

public final class ParamApplyListener implements View.OnClickListener {
    public final int mode;
    public final BaseActivity activity;
    /**
     * The dialog field is typed Object because its class differs by mode: a ConfirmDialogFragment
     * in modes 0 and 1, and the min EditText in the default mode.
     */
    public final Object dialog;
    /**
     * The inputs field holds a DualInputDialogBinding in modes 0 and 1, and the max EditText in
     * the default mode.
     */
    public final Object inputs;
    /**
     * Mode 0 subtracts 8 from this index, mode 1 uses it directly, and the default mode requires
     * it to be in 0–15.
     */
    public final int gateIndex;

    public ParamApplyListener(BaseActivity activity, Object dialog, Object inputs, int gateIndex, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.inputs = inputs;
        this.gateIndex = gateIndex;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                Rd03lParamSettingsActivity activityP = (Rd03lParamSettingsActivity) this.activity;
                ConfirmDialogFragment fragmentP = (ConfirmDialogFragment) this.dialog;
                DualInputDialogBinding bindingP = (DualInputDialogBinding) this.inputs;
                int gateP = this.gateIndex;
                // Without loaded params or a connection, the dialog is only closed and nothing is
                // sent.
                if (null != activityP.params && null != activityP.connection) {
                    if (activityP.connection.isDisconnected()) {
                        fragmentP.dismiss();
                        Toast.makeText(activityP, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String minStr = bindingP.startInput.getText().toString();
                        String maxStr = bindingP.endInput.getText().toString();
                        // An empty field counts as 0, which then fails the minimum check;
                        // non-numeric text makes parseInt throw.
                        int minSpinValue = TextUtils.isEmpty(minStr) ? 0 : Integer.parseInt(minStr);
                        int maxSpinValue = TextUtils.isEmpty(maxStr) ? 0 : Integer.parseInt(maxStr);
                        // On failure the dialog stays open with the error text visible, so the
                        // user can correct the values.
                        if (minSpinValue < 5 || maxSpinValue < 5) {
                            bindingP.errorText.setText(String.format(activityP.getString(R.string.radar_min_must_greater_than_or_equal), Integer.valueOf(5)));
                            bindingP.errorText.setVisibility(View.VISIBLE);
                        } else {
                            fragmentP.dismiss();
                            // Copies are edited, so params itself is not changed by this click.
                            int[] sensitives = new int[activityP.params.sensitivities.length];
                            int[] sensitiveTimes = new int[activityP.params.delays.length];
                            System.arraycopy(activityP.params.sensitivities, 0, sensitives, 0, activityP.params.sensitivities.length);
                            System.arraycopy(activityP.params.delays, 0, sensitiveTimes, 0, activityP.params.delays.length);
                            // gateP - 8 maps the gate to its slot, so gateP must be at least 8 and
                            // below 8 plus the array length; for example, gate 10 writes slot 2.
                            sensitives[gateP - 8] = minSpinValue;
                            sensitiveTimes[gateP - 8] = maxSpinValue;
                            RadarBleManager manager = activityP.bleManager;
                            GateSettingCallback callback = new GateSettingCallback(activityP, gateP, minSpinValue, maxSpinValue);
                            manager.sendConfigRequest(new SecondParamWriteCallback(manager, sensitives, sensitiveTimes, callback));
                        }
                    }
                } else {
                    fragmentP.dismiss();
                }
                return;
            }
            case 1: {
                Rd03lParamSettingsActivity activityGO = (Rd03lParamSettingsActivity) this.activity;
                ConfirmDialogFragment fragmentGO = (ConfirmDialogFragment) this.dialog;
                DualInputDialogBinding bindingGO = (DualInputDialogBinding) this.inputs;
                int gateGO = this.gateIndex;
                if (null != activityGO.params && null != activityGO.connection) {
                    if (activityGO.connection.isDisconnected()) {
                        fragmentGO.dismiss();
                        Toast.makeText(activityGO, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String minStr = bindingGO.startInput.getText().toString();
                        String maxStr = bindingGO.endInput.getText().toString();
                        int minSpinValue = TextUtils.isEmpty(minStr) ? 0 : Integer.parseInt(minStr);
                        int maxSpinValue = TextUtils.isEmpty(maxStr) ? 0 : Integer.parseInt(maxStr);
                        // Mode 1 requires at least 10 for both values and indexes the arrays with
                        // the gate directly.
                        if (minSpinValue < 10 || maxSpinValue < 10) {
                            bindingGO.errorText.setText(String.format(activityGO.getString(R.string.radar_min_must_greater_than_or_equal), 10));
                            bindingGO.errorText.setVisibility(View.VISIBLE);
                        } else {
                            fragmentGO.dismiss();
                            int[] thresholds = new int[activityGO.params.thresholds.length];
                            int[] noises = new int[activityGO.params.gateNoise.length];
                            System.arraycopy(activityGO.params.thresholds, 0, thresholds, 0, activityGO.params.thresholds.length);
                            System.arraycopy(activityGO.params.gateNoise, 0, noises, 0, activityGO.params.gateNoise.length);
                            thresholds[gateGO] = minSpinValue;
                            noises[gateGO] = maxSpinValue;
                            RadarBleManager managerGO = activityGO.bleManager;
                            // GateWriteCallback copies these two values into params.thresholds and
                            // params.gateNoise only after the device reports result 0.
                            GateWriteCallback callbackGO = new GateWriteCallback(activityGO, gateGO, minSpinValue, maxSpinValue);
                            // Without a GATT the method returns silently, even though the dialog
                            // has already been dismissed.
                            if (managerGO.link.gatt == null) {
                                return;
                            }
                            managerGO.sendConfigRequest(new app.radar.ble3.ParamWriteCallback(managerGO, thresholds, noises, callbackGO));
                        }
                    }
                } else {
                    fragmentGO.dismiss();
                }
                return;
            }
            default: {
                Rd03ParamSettingsActivity activityRd = (Rd03ParamSettingsActivity) this.activity;
                EditText minET = (EditText) this.dialog;
                EditText maxET = (EditText) this.inputs;
                int gate = this.gateIndex;
                // This dialog is closed before any check, so invalid or refused input never shows
                // an error in it.
                activityRd.inputDialog.dismiss();
                if (null != activityRd.params && null != activityRd.connection) {
                    if (activityRd.connection.isDisconnected()) {
                        Toast.makeText(activityRd, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String minStr = minET.getText().toString();
                        String maxStr = maxET.getText().toString();
                        // An empty field counts as 0 dB, which the conversion below turns into the
                        // linear value 1.
                        float minSpinValue = TextUtils.isEmpty(minStr) ? 0.0f : Float.parseFloat(minStr);
                        float maxSpinValue = TextUtils.isEmpty(maxStr) ? 0.0f : Float.parseFloat(maxStr);
                        RadarBleClient client = activityRd.bleClient;
                        byte gateByte = (byte) gate;
                        ParamWriteCallback callback = new ParamWriteCallback(activityRd, gate, minSpinValue, maxSpinValue);
                        // Nothing is sent, and no timeout is armed, when the write target has no
                        // GATT.
                        if (client.writeTarget.gatt != null) {
                            // This runnable, built with code 7 and the callback, is what gets
                            // scheduled as the 3-second timeout further down.
                            ErrorCallbackRunnable timeout = new ErrorCallbackRunnable(7, callback);
                            // The gate range is checked only after the floats have been parsed and
                            // the callback objects built; an out-of-range gate throws before
                            // anything is sent.
                            if (gateByte > 15 || gateByte < 0) {
                                throw new IllegalArgumentException("gateIndex not in [0 ~ 15]");
                            }
                            // dB to linear: 10^(value / 10)
                            long minValue = (long) Math.pow(10.0, minSpinValue / 10.0F);
                            // For 30 dB, 10^3.0 gives 1000, and 25 dB gives 10^2.5 ≈ 316.2,
                            // truncated to 316. Above about 96.3 dB the value exceeds 32 bits, and
                            // its high bits are dropped from the frame.
                            long maxValue = (long) Math.pow(10.0, maxSpinValue / 10.0F);
                            byte[] command;
                            // 16-bit ids and 32-bit values, little-endian
                            if (15 != gateByte && 8 != RadarCommands.rd03GateCount) {
                                // Layout: a 16-bit word 7, then pairs of a 16-bit id and a 32-bit
                                // value. This frame carries three pairs: min, max, and the gate-15
                                // max id with the bytes kept in Rd03CmdUtils.saveCmdValue.
                                byte[] frame = new byte[20];
                                frame[0] = 7;
                                frame[1] = 0;
                                // The min value is paired with the id that triggerGate lists for
                                // this gate, and the max value with the id from maintainGate.
                                int minId = Rd03CmdUtils.triggerGate[gateByte];
                                frame[2] = (byte) (minId & 0xff);
                                frame[3] = (byte) (minId >>> 8);
                                // Only the low 32 bits are written, low byte first: 1000 (0x3E8)
                                // becomes E8 03 00 00.
                                frame[4] = (byte) (int) (minValue & 0xffL);
                                frame[5] = (byte) (int) (minValue >>> 8 & 0xffL);
                                frame[6] = (byte) (int) (minValue >>> 16 & 0xffL);
                                frame[7] = (byte) (int) (minValue >>> 24 & 0xffL);
                                int[] maxIds = Rd03CmdUtils.maintainGate;
                                int maxId = maxIds[gateByte];
                                frame[8] = (byte) (maxId & 0xff);
                                frame[9] = (byte) (maxId >>> 8);
                                frame[10] = (byte) (int) (maxValue & 0xffL);
                                frame[11] = (byte) (int) (maxValue >>> 8 & 0xffL);
                                frame[12] = (byte) (int) (maxValue >>> 16 & 0xffL);
                                frame[13] = (byte) (int) (maxValue >>> 24 & 0xffL);
                                // Every 20-byte frame ends with the gate-15 max pair, so each
                                // write for another gate also resends the saved gate-15 value.
                                int lastId = maxIds[15];
                                frame[14] = (byte) (lastId & 0xff);
                                frame[15] = (byte) (lastId >>> 8);
                                // These four bytes are those the last gate-15 write copied into
                                // saveCmdValue.
                                byte[] lastValue = Rd03CmdUtils.saveCmdValue;
                                frame[16] = lastValue[0];
                                frame[17] = lastValue[1];
                                frame[18] = lastValue[2];
                                frame[19] = lastValue[3];
                                // buildSendCmd wraps the raw frame into the command bytes that go
                                // to the characteristic.
                                command = Rd03CmdUtils.buildSendCmd(frame);
                            } else {
                                // Gate 15, or a gate count of 8, gets a 14-byte frame with only the
                                // min and max pairs.
                                byte[] frame = new byte[14];
                                frame[0] = 7;
                                frame[1] = 0;
                                int minId = Rd03CmdUtils.triggerGate[gateByte];
                                frame[2] = (byte) (minId & 0xff);
                                frame[3] = (byte) (minId >>> 8);
                                frame[4] = (byte) (int) (minValue & 0xffL);
                                frame[5] = (byte) (int) (minValue >>> 8 & 0xffL);
                                frame[6] = (byte) (int) (minValue >>> 16 & 0xffL);
                                frame[7] = (byte) (int) (minValue >>> 24 & 0xffL);
                                int maxId = Rd03CmdUtils.maintainGate[gateByte];
                                frame[8] = (byte) (maxId & 0xff);
                                frame[9] = (byte) (maxId >>> 8);
                                frame[10] = (byte) (int) (maxValue & 0xffL);
                                frame[11] = (byte) (int) (maxValue >>> 8 & 0xffL);
                                frame[12] = (byte) (int) (maxValue >>> 16 & 0xffL);
                                frame[13] = (byte) (int) (maxValue >>> 24 & 0xffL);
                                // The copy must follow the filling of bytes 10–13. The 20-byte
                                // frames for other gates read these bytes back from Rd03CmdUtils.saveCmdValue.
                                if (15 == gateByte) {
                                    // Keep the value written for gate 15
                                    System.arraycopy(frame, 10, Rd03CmdUtils.saveCmdValue, 0, 4);
                                }
                                command = Rd03CmdUtils.buildSendCmd(frame);
                            }
                            // The value must be set before writeCharacteristic, because that call
                            // sends the characteristic's current value.
                            client.writeTarget.characteristic.setValue(command);
                            BleConnection.BleWriteTarget link = client.writeTarget;
                            link.gatt.writeCharacteristic(link.characteristic);
                            // The timeout is posted on the write target's handler to run after
                            // 3000 ms.
                            client.writeTarget.handler.postDelayed(timeout, 3000L);
                            // Assigning dataListener replaces any earlier listener, so incoming
                            // notifications go to this request's NotifyDataCallback, built with
                            // the timeout, the callback and mode 1.
                            client.gattManager.dataListener = new NotifyDataCallback(client, timeout, callback, 1);
                        }
                    }
                }
                return;
            }
        }
    }
}
