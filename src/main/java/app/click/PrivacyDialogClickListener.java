/*
 * Button handler for MainActivity's dialog in which every mode dismisses the dialog and calls
 * proceed. Mode 1 also records in the app preferences that the user agreed to the privacy policy.
 */
package app.click;

import android.view.View;

import com.quaverel.assistant.MainActivity;

import prefs.PrefsUtils;

public final class PrivacyDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public PrivacyDialogClickListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.dialog.dismiss();
                mainActivity.proceed();
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.dialog.dismiss();
                // The flag is applied before proceed, and apply updates the in-memory preferences
                // at once, so a read during proceed already sees true even before the disk write
                // finishes.
                PrefsUtils.getPreferences(mainActivity2).edit().putBoolean("UserAgreedToPrivacyPolicy", true).apply();
                mainActivity2.proceed();
                return;
            case 2:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.dialog.dismiss();
                mainActivity3.proceed();
                return;
            default:
                MainActivity mainActivity4 = this.activity;
                mainActivity4.dialog.dismiss();
                mainActivity4.proceed();
                return;
        }
    }
}
