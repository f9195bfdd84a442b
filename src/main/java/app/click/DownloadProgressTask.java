/*
 * Applies one int value to VersionActivity's UI. Kind 0 reads it as an HTTP status and shows it as
 * an error. Any other kind reads it as a percentage: it sets the progress bar and the "value%"
 * label, each skipped when null, and at exactly 100 switches the content text to the installing
 * message.
 */
package app.click;

import com.quaverel.assistant.R;
import com.quaverel.assistant.VersionActivity;

public final class DownloadProgressTask implements Runnable {

    public final int value;
    public final VersionActivity activity;
    public final int kind;

    public DownloadProgressTask(VersionActivity activity, int value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // HttpCode异常
                activity.showError("HTTP Code: " + value);
                break;
            default:
                // 更新进度
                final VersionActivity activity = this.activity;
                if (null != activity.progress) {
                    activity.progress.setProgress(value);
                }
                if (null != activity.tvProgress) {
                    activity.tvProgress.setText(value + "%");
                    if (100 == value) {
                        activity.tvContent.setText(R.string.installing);
                    }
                }
                break;
        }
    }

}
