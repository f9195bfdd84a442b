/*
 * One listener class serves four settings rows, selected by mode. Mode 0 opens the OTA upgrade
 * screen when connected. Mode 1 opens a dialog for max detection distance, mode 2 opens a bottom
 * sheet of 16 radio buttons for distance reporting frequency, and any other mode opens a dialog
 * for unmanned duration. The current values shown come from activity.params, and each confirm
 * listener receives the input views it needs.
 */
package app.radar.ble3;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;

import app.click.ActionClickListener2;
import app.radar.dialog.DistanceInputDialog;
import app.radar.ble.DebouncedClickListener;
import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;
import app.radar.ble.ConfirmDialogFragment;
import app.radar.ble.ParamBottomSheet;
import app.sheet.ReportFrequencyBinding;

public final class SettingsClickListener2 implements View.OnClickListener {

    public final int mode;

    public final Rd03lParamSettingsActivity activity;

    public SettingsClickListener2(Rd03lParamSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                final Rd03lParamSettingsActivity activity = this.activity;
                BleConnection bleConnection = activity.connection;
                // A null connection makes the click do nothing; only a non-null, disconnected
                // connection shows the reconnect message.
                if (null != bleConnection) {
                    if (bleConnection.isDisconnected()) {
                        Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        ActivityManager.register(activity);
                        Intent intent = new Intent(activity, RadarOtaUpgradeActivity.class);
                        // The version extra is taken from the infoText label's current text, not
                        // from params.firmwareVersion.
                        intent.putExtra("version", activity.binding.infoText.getText());
                        activity.startActivity(intent);
                    }
                }
                break;
            }
            case 1:{
                final Rd03lParamSettingsActivity activity = this.activity;
                DistanceInputDialog binding = DistanceInputDialog.inflate(activity.getLayoutInflater());
                LinearLayout root = binding.getRoot();
                final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.contentView = root;
                binding.titleText.setText(R.string.radar_max_detection_distance_m);
                EditText distanceEt = (EditText) binding.input;
                distanceEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                distanceEt.addTextChangedListener(new ThresholdLimitWatcher());
                // Adds 1.0E-4 before formatting, so a float stored a hair under its decimal value,
                // such as 2.9999998 for 3.0, is formatted from 3.0000998 instead.
                distanceEt.setText(activity.distanceFormat.format(activity.params.maxDistance + 1.0E-4F));
                binding.cancelButton.setOnClickListener(new DialogDismissListener(dialog, 3));
                // Uses the overload taking the EditText and binding; the unmanned-duration branch
                // uses the one with the error TextView.
                binding.confirmButton.setOnClickListener(new RangeCheckClickListener(activity, distanceEt, binding, dialog));
                dialog.show(activity.getSupportFragmentManager(), "setMaxDetection");
                // 弹窗弹起后立即显示键盘
                distanceEt.setFocusable(true);
                distanceEt.setFocusableInTouchMode(true);
                distanceEt.requestFocus();
                break;
            }
            case 2:{
                final Rd03lParamSettingsActivity activity = this.activity;
                /*
                则是0.5，1，1.5，2...Hz
                 */
                ReportFrequencyBinding binding = ReportFrequencyBinding.inflate(activity.getLayoutInflater());
                FrameLayout root = binding.root;
                final ParamBottomSheet sheet = new ParamBottomSheet();
                sheet.contentView = root;
                binding.titleText.setText(R.string.radar_distance_reporting_frequency_hz);
                RadioGroup[] groups = new RadioGroup[]{binding.group1, binding.group2, binding.group3, binding.group4};
                int[] ids = {
                        R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4,
                        R.id.rb5, R.id.rb6, R.id.rb7, R.id.rb8,
                        R.id.rb9, R.id.rb10, R.id.rb11, R.id.rb12,
                        R.id.rb13, R.id.rb14, R.id.rb15, R.id.rb16,
                };
                // 判断设置的是哪个
                int checked = (int) (activity.params.distanceFrequency / 0.5f) - 1;
                // checked counts 0.5 Hz steps from zero: 0.5 gives 0, 1.0 gives 1 and 8.0 gives
                // 15, and the cast truncates, so 1.2 gives 1. Out-of-range values fall back to 0,
                // for example 0 Hz giving -1 or 9 Hz giving 17.
                if (0 > checked || 15 < checked) {
                	checked = 0;
                }
                // The buttons are split four per group, so index 9 checks ids[9], rb10, in
                // groups[2].
                groups[checked / 4].check(ids[checked]);
                // These one-element arrays are shared state for RadioGroupCheckListener and
                // StepApplyClickListener. Because result starts at the stored frequency,
                // confirming without a new pick leaves it unchanged.
                int[] lastId = new int[]{-2};
                float[] result = new float[]{activity.params.distanceFrequency};
                RadioGroupCheckListener checkListener = new RadioGroupCheckListener(lastId, ids, result, groups);
                // One listener instance is set on all four groups, so a check in any group reaches
                // the same lastId and result.
                binding.group1.setOnCheckedChangeListener(checkListener);
                binding.group2.setOnCheckedChangeListener(checkListener);
                binding.group3.setOnCheckedChangeListener(checkListener);
                binding.group4.setOnCheckedChangeListener(checkListener);
                binding.cancelButton.setOnClickListener(new DebouncedClickListener(new ActionClickListener2(6, sheet)));
                binding.confirmButton.setOnClickListener(new DebouncedClickListener(new StepApplyClickListener(activity, sheet, result)));
                sheet.show(activity.getSupportFragmentManager(), "setDistanceReport");
                break;
            }
            // Every mode other than 0, 1 and 2 lands here.
            default:{
                final Rd03lParamSettingsActivity activity = this.activity;
                DistanceInputDialog binding = DistanceInputDialog.inflate(activity.getLayoutInflater());
                LinearLayout root = binding.getRoot();
                final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                dialog.contentView = root;
                binding.titleText.setText(R.string.radar_unmanned_duration);
                TextView tipView = binding.errorText;
                EditText distanceEt = (EditText) binding.input;
                distanceEt.addTextChangedListener(new Max120TextWatcher());
                // Unlike the distance dialog, this one sets no input type; the field starts with
                // the stored integer duration.
                distanceEt.setText(String.valueOf(activity.params.unmannedDuration));
                binding.cancelButton.setOnClickListener(new DialogDismissListener(dialog, 1));
                binding.confirmButton.setOnClickListener(new RangeCheckClickListener(activity, dialog, distanceEt, tipView));
                dialog.show(activity.getSupportFragmentManager(), "setUnmannedDuration");
                // 弹窗弹起后立即显示键盘
                distanceEt.setFocusable(true);
                distanceEt.setFocusableInTouchMode(true);
                distanceEt.requestFocus();
                break;
            }
        }
    }
}
