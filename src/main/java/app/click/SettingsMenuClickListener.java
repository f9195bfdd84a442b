/*
 * Settings button handler: mode 0 opens VersionActivity, mode 1 opens the privacy agreement page
 * in a browser, and any other mode dismisses SettingsActivity.dialog.
 */
package app.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quaverel.assistant.SettingsActivity;
import com.quaverel.assistant.VersionActivity;

import androidx.appcompat.app.AppCompatDialog;

public final class SettingsMenuClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsMenuClickListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        AppCompatDialog inputDialog;
        switch (this.mode) {
            case 0:
                Context context = this.activity;
                context.startActivity(new Intent(context, VersionActivity.class));
                return;
            case 1:
                Context context2 = this.activity;
                Uri parse = Uri.parse("https://privacy.example/app/privacy_agreement.html");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // BROWSABLE restricts the target to activities that accept browser links.
                intent.addCategory("android.intent.category.BROWSABLE");
                context2.startActivity(intent);
                return;
            default:
                // There is no null check, so this path needs dialog to be set, as
                // SettingsItemClickListener does before it wires the sheet's cancel button with
                // mode 2; a null dialog throws NullPointerException.
                inputDialog = this.activity.dialog;
                inputDialog.dismiss();
                return;
        }
    }
}
