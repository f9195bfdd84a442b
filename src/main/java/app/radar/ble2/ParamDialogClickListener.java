/*
 * One click handler serves two roles, chosen by taskId: 0 opens the unmanned-duration input
 * dialog, and any other value closes the current dialog. Opening replaces any dialog the activity
 * holds, fills the field from activity.valueText and limits it with Uint16InputWatcher. It also
 * wires btn2 back to this class with taskId 1, so that button only dismisses, and gives btn1 a
 * PasswordToggleListener bound to the field.
 */
package app.radar.ble2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;

import app.nfc.callbacks.PasswordToggleListener;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;

public final class ParamDialogClickListener implements View.OnClickListener {
    public final int taskId;
    public final Rd01ParamSettingsActivity activity;

    public ParamDialogClickListener(Rd01ParamSettingsActivity rd01ParamSettingsActivity, int taskId) {
        this.taskId = taskId;
        this.activity = rd01ParamSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.taskId) {
            case 0: {
                Rd01ParamSettingsActivity activity = this.activity;
                BleConnection bleConnection = activity.bleConnection;
                if (bleConnection != null) {
                    // While the link is down only a toast is shown and no dialog opens.
                    if (bleConnection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        AppCompatDialog inputDialog = activity.dialog;
                        if (inputDialog != null) {
                            inputDialog.dismiss();
                        }
                        // The view parameter is reused to hold the inflated layout, since the
                        // clicked view is not needed after this.
                        view = LayoutInflater.from(activity).inflate(R.layout.radar_unmanned_duration_dialog, null, false);
                        EditText editText = (EditText) view.findViewById(R.id.etTime);
                        editText.addTextChangedListener(new Uint16InputWatcher());
                        editText.setText(activity.valueText.getText());
                        view.findViewById(R.id.btn2).setOnClickListener(new ParamDialogClickListener(activity, 1));
                        view.findViewById(R.id.btn1).setOnClickListener(new PasswordToggleListener(activity, editText));
                        // The returned dialog is stored on the activity, so case 1 and other
                        // handlers that call activity.dialog.dismiss() close this one.
                        activity.dialog = ActivityManager.showRoundedDialog(activity, view);
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        // Focus is requested and the soft keyboard is forced visible, so typing
                        // can start at once.
                        activity.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
                return;
            }
            case 1:
                this.activity.dialog.dismiss();
                return;
            default:
                this.activity.dialog.dismiss();
                return;
        }
    }
}
