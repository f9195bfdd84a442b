/*
 * Handles the confirm button of a four-field parameter dialog. Both modes read the four texts and
 * leave the dialog open unless all four parse as floats. They then dismiss it and, once params and
 * a connection exist, either show a reconnect toast or build a ParamWriteCallback that holds both
 * the parsed floats and the raw texts. The command is written to the sender channel's
 * characteristic, and a timeout is posted 3000 ms later on the channel handler. Finally a reply
 * listener holding that timeout and callback replaces the connection's data listener. Mode 0 pairs
 * an ErrorCallbackRunnable with a ReadResponseHandler in mode 3, and the default mode pairs a
 * TimeoutTask with a NotifyCallback in mode 3.
 */
package app.radar;

import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;
import com.quaverel.radarsdk.rd03eranging.Rd03eRangingCmdUtils;

import app.radar.ble.BleConnection;
import app.radar.ble.ErrorCallbackRunnable;
import app.radar.ble.TimeoutTask;
import databinding.ParamInputBinding;

public final class ParamSubmitListener implements View.OnClickListener {

    /**
     * Mode 0 leads to ParamWriteCallback mode 0, which stores abFilterCoefficient1 to 4. Any other
     * mode leads to ParamWriteCallback mode 1, which stores the noise coefficients.
     */
    public final int mode;

    public final Rd03eRangingParamSettingsActivity activity;

    /**
     * The four inputs are read when the button is clicked, not when the listener is built, so the
     * texts are always the current ones.
     */
    public final ParamInputBinding binding;

    public ParamSubmitListener(Rd03eRangingParamSettingsActivity activity, ParamInputBinding binding, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.binding = binding;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity = this.activity;
                ParamInputBinding inputBinding = this.binding;
                String firstText = inputBinding.firstInput.getText().toString();
                String secondText = inputBinding.secondInput.getText().toString();
                String thirdText = inputBinding.thirdInput.getText().toString();
                String fourthText = inputBinding.fourthInput.getText().toString();
                // Validation and conversion both use Float.parseFloat, so the parses below cannot
                // throw. For example, 1.5, 2, 0.3 and 4e1 all pass, the last as 40.0.
                if (isNumber(firstText) && isNumber(secondText) && isNumber(thirdText) && isNumber(fourthText)) {
                    // The dialog closes before the params and connection checks, so it also closes
                    // when one of those checks quietly ends the click.
                    rd03eRangingParamSettingsActivity.dialog.dismiss();
                    if (rd03eRangingParamSettingsActivity.params != null) {
                        BleConnection connection = rd03eRangingParamSettingsActivity.connection;
                        if (connection != null) {
                            // A disconnected link only gets a short toast, and nothing is sent.
                            if (connection.isDisconnected()) {
                                Toast.makeText(rd03eRangingParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                            } else {
                                float firstValue = Float.parseFloat(firstText);
                                float secondValue = Float.parseFloat(secondText);
                                float thirdValue = Float.parseFloat(thirdText);
                                float fourthValue = Float.parseFloat(fourthText);
                                BleCommandSender commandSender = rd03eRangingParamSettingsActivity.commandSender;
                                // The callback keeps the strings as typed next to the floats. On
                                // success it stores the floats and posts the original strings to
                                // the screen.
                                ParamWriteCallback callback = new ParamWriteCallback(rd03eRangingParamSettingsActivity, firstValue, secondValue, thirdValue, fourthValue, firstText, secondText, thirdText, fourthText, 0);
                                BleConnection.BleWriteTarget bleWriteTarget = commandSender.channel;
                                // Without a GATT object nothing is written, no timeout is posted
                                // and no listener is set, so the callback is not called from this
                                // click.
                                if (bleWriteTarget.gatt != null) {
                                    ErrorCallbackRunnable timeoutRunnable = new ErrorCallbackRunnable(14, callback);
                                    int firstBits = Float.floatToIntBits(firstValue);
                                    int secondBits = Float.floatToIntBits(secondValue);
                                    int thirdBits = Float.floatToIntBits(thirdValue);
                                    int fourthBits = Float.floatToIntBits(fourthValue);
                                    byte[] command = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{});
                                    bleWriteTarget.characteristic.setValue(command);
                                    bleWriteTarget.gatt.writeCharacteristic(bleWriteTarget.characteristic);
                                    BleConnection.BleWriteTarget bleWriteTarget2 = commandSender.channel;
                                    // The timeout is posted after the write. The
                                    // ReadResponseHandler below is given this same runnable and
                                    // removes it when reply bytes arrive.
                                    bleWriteTarget2.handler.postDelayed(timeoutRunnable, 3000L);
                                    // Assigning dataListener replaces whatever listener an earlier
                                    // command installed on the connection.
                                    commandSender.connection.dataListener = new ReadResponseHandler(commandSender, timeoutRunnable, callback, 3);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                Rd03eRangingParamSettingsActivity rd03eRangingParamSettingsActivity2 = this.activity;
                ParamInputBinding inputBinding2 = this.binding;
                String firstText2 = inputBinding2.firstInput.getText().toString();
                String secondText2 = inputBinding2.secondInput.getText().toString();
                String thirdText2 = inputBinding2.thirdInput.getText().toString();
                String fourthText2 = inputBinding2.fourthInput.getText().toString();
                // This is the same check as in mode 0, written as early breaks, and any failing
                // field leaves the dialog open.
                if (!isNumber(firstText2) ||
                    !isNumber(secondText2) ||
                    !isNumber(thirdText2) ||
                    !isNumber(fourthText2))
                    break;

                rd03eRangingParamSettingsActivity2.dialog.dismiss();
                if (rd03eRangingParamSettingsActivity2.params == null)
                    break;

                if (rd03eRangingParamSettingsActivity2.connection == null)
                    break;

                if (rd03eRangingParamSettingsActivity2.connection.isDisconnected()) {
                    Toast.makeText(rd03eRangingParamSettingsActivity2, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                } else {
                    float firstValue2 = Float.parseFloat(firstText2);
                    float secondValue2 = Float.parseFloat(secondText2);
                    float thirdValue2 = Float.parseFloat(thirdText2);
                    float fourthValue2 = Float.parseFloat(fourthText2);
                    BleCommandSender commandSender2 = rd03eRangingParamSettingsActivity2.commandSender;
                    ParamWriteCallback callback2 = new ParamWriteCallback(rd03eRangingParamSettingsActivity2, firstValue2, secondValue2, thirdValue2, fourthValue2, firstText2, secondText2, thirdText2, fourthText2, 1);
                    BleConnection.BleWriteTarget writeTarget = commandSender2.channel;
                    if (writeTarget.gatt != null) {
                        // This mode uses a TimeoutTask where mode 0 uses an ErrorCallbackRunnable.
                        // Both are built with the same callback.
                        TimeoutTask timeoutTask = new TimeoutTask(9, callback2);
                        int firstBits2 = Float.floatToIntBits(firstValue2);
                        int secondBits2 = Float.floatToIntBits(secondValue2);
                        int thirdBits2 = Float.floatToIntBits(thirdValue2);
                        int fourthBits2 = Float.floatToIntBits(fourthValue2);
                        byte[] command2 = Rd03eRangingCmdUtils.buildSendCmd(new byte[]{});
                        writeTarget.characteristic.setValue(command2);
                        BleConnection.BleWriteTarget writeTarget3 = commandSender2.channel;
                        writeTarget3.gatt.writeCharacteristic(writeTarget3.characteristic);
                        commandSender2.channel.handler.postDelayed(timeoutTask, 3000L);
                        // NotifyCallback mode 3 hands the reply to CmdAckRunnable with callback2.
                        commandSender2.connection.dataListener = new NotifyCallback(commandSender2, timeoutTask, callback2, 3);
                    }
                }
                break;
        }
    }

    /** An empty field or a lone sign or point ("-", ".", "-.") is no number: the dialog stays open. */
    private static boolean isNumber(String text) {
        // Float.parseFloat trims surrounding whitespace and also accepts exponents, hex floats, a
        // trailing f or d, "NaN" and "Infinity", so all of these count as numbers.
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
