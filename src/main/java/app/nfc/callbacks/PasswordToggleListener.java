/*
 * Acts as a click listener in two unrelated roles, chosen by constructor. Built with an EditText
 * and an ImageView, it flips the field between hidden and visible text and sets the eye icon to
 * match. Built with Rd01ParamSettingsActivity and an EditText, it closes the activity's dialog and
 * checks that params and a connected BLE link exist. It then parses the entered number and sends
 * it through the session with a ParamSettingCallback.
 */
package app.nfc.callbacks;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;

import app.radar.ble2.ParamSettingCallback;

public final class PasswordToggleListener implements View.OnClickListener {
    public final int kind;
    public final EditText input;
    public final KeyEvent.Callback target;

    public PasswordToggleListener(EditText editText, ImageView imageView) {
        this.kind = 0;
        this.input = editText;
        this.target = imageView;
    }

    public PasswordToggleListener(Rd01ParamSettingsActivity rd01ParamSettingsActivity, EditText editText) {
        this.kind = 1;
        this.target = rd01ParamSettingsActivity;
        this.input = editText;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            default: {
                Rd01ParamSettingsActivity rd01ParamSettingsActivity = (Rd01ParamSettingsActivity) this.target;
                EditText editText = this.input;
                rd01ParamSettingsActivity.dialog.dismiss();
                // Without params or a connection, nothing is sent and no message is shown, though
                // the dialog is already closed.
                if (rd01ParamSettingsActivity.params != null && rd01ParamSettingsActivity.bleConnection != null) {
                    if (rd01ParamSettingsActivity.bleConnection.isDisconnected()) {
                        Toast.makeText(rd01ParamSettingsActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        String obj = editText.getText().toString();
                        // Empty input is sent as 0; text that is no int (a sign alone, or past the
                        // int range) sends nothing and shows the failure toast.
                        int parseInt;
                        try {
                            parseInt = Integer.parseInt(TextUtils.isEmpty(obj) ? "0" : obj);
                        } catch (NumberFormatException e) {
                            Toast.makeText(rd01ParamSettingsActivity, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The first argument is motionMaxRangeGate narrowed to a byte, so only its
                        // low 8 bits are kept, e.g. 300 becomes 44. The parsed value goes
                        // unchanged to both the frame and the callback.
                        rd01ParamSettingsActivity.session.sendFrame((byte) rd01ParamSettingsActivity.params.motionMaxRangeGate, parseInt, new ParamSettingCallback(parseInt, 0, rd01ParamSettingsActivity));
                    }
                }
            }
            // This return ends the default block so it does not fall through into case 0.
            return;
            case 0: {
                TextView input = this.input;
                ImageView icon = (ImageView) this.target;
                int i = R.drawable.eye_close;
                // Only the shared HideReturnsTransformationMethod instance counts as shown text.
                // Any other method counts as hidden, so the tap reveals the text and sets the
                // open-eye icon.
                if (input.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    i = R.drawable.eye_close;
                } else {
                    input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    i = R.drawable.eye;
                }
                icon.setImageResource(i);
                return;
            }
        }
    }
}
