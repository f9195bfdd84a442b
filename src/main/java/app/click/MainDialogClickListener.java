/*
 * Button handler for the dialog held in MainActivity.dialog. Mode 1 opens the privacy agreement
 * page in a browser and leaves the dialog up. Mode 2 dismisses the dialog and finishes the
 * activity. Mode 0 and any other mode dismiss the dialog and call proceed.
 */
package app.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quaverel.assistant.MainActivity;

public final class MainDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // The dialog is dismissed before proceed, so it is already closed when the next
                // step runs.
                mainActivity.dialog.dismiss();
                mainActivity.proceed();
                return;
            case 1:
                Context context = this.activity;
                Uri parse = Uri.parse("https://privacy.example/app/privacy_agreement.html");
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                // BROWSABLE limits the match to activities that can be opened from a browser link,
                // and the dialog is not dismissed, so the user comes back to it.
                intent.addCategory("android.intent.category.BROWSABLE");
                context.startActivity(intent);
                return;
            case 2:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.dialog.dismiss();
                mainActivity2.finish();
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.dialog.dismiss();
                mainActivity3.proceed();
                return;
        }
    }
}
