/*
 * Settings row handler: mode 0 builds and shows the language bottom sheet and wires its buttons,
 * and any other mode opens InstructionsActivity. The sheet becomes SettingsActivity.dialog. Its
 * cancel button (SettingsMenuClickListener's default mode) and its confirm button
 * (ActionClickListener mode 0) both dismiss it through that field.
 */
package app.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.quaverel.assistant.InstructionsActivity;
import com.quaverel.assistant.R;
import com.quaverel.assistant.SettingsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.appcompat.app.AppCompatDialog;

import java.util.Locale;

import prefs.PrefsUtils;

public final class SettingsItemClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsItemClickListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                // An earlier dialog is dismissed before the field is replaced, so repeated taps
                // don't stack sheets.
                AppCompatDialog inputDialog = settingsActivity.dialog;
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
                settingsActivity.dialog = new BottomSheetDialog(settingsActivity, R.style.BottomSheetBgNullTheme);
                View inflate = LayoutInflater.from(settingsActivity).inflate(R.layout.sheet_language_select, null, false);
                inflate.findViewById(R.id.btnLeft).setOnClickListener(new SettingsMenuClickListener(settingsActivity, 2));
                RadioGroup radioGroup = inflate.findViewById(R.id.rg);
                String string = PrefsUtils.getPreferences(settingsActivity).getString("_user_language_", null);
                // With no stored tag no button is checked; any stored tag other than zh-CN checks
                // English.
                if (!TextUtils.isEmpty(string)) {
                    radioGroup.check(Locale.SIMPLIFIED_CHINESE.toLanguageTag().equals(string) ? R.id.rbZhcn : R.id.rbEn);
                }
                // The radio group itself is passed, so the checked button is read at confirm time;
                // string may be null, and the throttle drops repeat taps within 800 ms.
                inflate.findViewById(R.id.btnRight).setOnClickListener(new ThrottledClickListener(new ActionClickListener(settingsActivity, radioGroup, string, 0)));
                settingsActivity.dialog.setContentView(inflate);
                settingsActivity.dialog.show();
                return;
            default:
                Context context = this.activity;
                context.startActivity(new Intent(context, InstructionsActivity.class));
                return;
        }
    }
}
