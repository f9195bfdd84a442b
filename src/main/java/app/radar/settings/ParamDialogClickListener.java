package app.radar.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;

import app.radar.ble.ActivityManager;
import app.radar.ui.RadarActionClickListener;

public final class ParamDialogClickListener implements View.OnClickListener {
    public final Rd03ParamSettingsActivity activity;
    public final int kind;

    /**
     * kind=0: 弹出无人持续时间输入框，其它: 关闭对话框
     */
    public ParamDialogClickListener(Rd03ParamSettingsActivity a, int k) {
        activity = a;
        kind = k;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 replaces any open dialog with the duration dialog. Every other kind only
        // dismisses, so activity.inputDialog must be non-null then.
        switch (kind) {
            case 0 -> {
                // activity.inputDialog is overwritten below, so an old dialog left open would stay on
                // screen with no reference to it.
                if (activity.inputDialog != null) {
                    activity.inputDialog.dismiss();
                }
                View layout = LayoutInflater.from(activity).inflate(R.layout.radar_unmanned_duration_dialog, null, false);
                EditText text = layout.findViewById(R.id.etTime);
                // The watcher is added before setText, so the copied value is capped too.
                text.addTextChangedListener(new MaxValueTextWatcher());
                text.setText(activity.binding.valueText.getText());
                // The cancel button reuses this class with kind 1, which only dismisses.
                layout.findViewById(R.id.btn2).setOnClickListener(new ParamDialogClickListener(activity, 1));
                layout.findViewById(R.id.btn1).setOnClickListener(new RadarActionClickListener(1, activity, text));
                activity.inputDialog = ActivityManager.showRoundedDialog(activity, layout);
                text.setFocusable(true);
                text.setFocusableInTouchMode(true);
                text.requestFocus();
                activity.inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            case 1 -> activity.inputDialog.dismiss();
            default -> activity.inputDialog.dismiss();
        }
    }
}
