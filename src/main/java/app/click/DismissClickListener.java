/*
 * Closes VersionActivity's sheetDialog on click; both kinds do the same dismiss, and
 * ApkDownloadTask assigns sheetDialog before attaching this listener.
 */
package app.click;

import android.view.View;

import com.quaverel.assistant.VersionActivity;

public final class DismissClickListener implements View.OnClickListener {

    public final VersionActivity activity;
    public final int kind;

    public DismissClickListener(VersionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                activity.sheetDialog.dismiss();
                break;
            default:
                // 存储空间不足
                activity.sheetDialog.dismiss();
                break;
        }
    }
}
