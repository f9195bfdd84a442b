/*
 * Receives launcher results for the batch upgrade activity. When a result carries a firmware
 * source, it starts the progress activity with that source and passes the activity's
 * selectedDevices list under leList. The kind decides how obj is read: 0 expects a Uri, any other
 * value an ActivityResult. The kind must therefore match the launcher the handler is registered
 * with, or the cast throws ClassCastException.
 */
package app.radar.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeActivity;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;

public final class BatchUpgradeResultHandler implements ActivityResultCallback {
    public final int kind;
    public final RadarOtaBatchUpgradeActivity activity;

    public BatchUpgradeResultHandler(RadarOtaBatchUpgradeActivity radarOtaBatchUpgradeActivity, int kind) {
        this.kind = kind;
        this.activity = radarOtaBatchUpgradeActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                RadarOtaBatchUpgradeActivity radarOtaBatchUpgradeActivity = this.activity;
                Uri uri = (Uri) obj;
                radarOtaBatchUpgradeActivity.getClass();
                // A null Uri starts nothing and leaves the screen as it is.
                if (uri != null) {
                    Log.e("RadarBatchUpgradeActivity", "onCreate: " + uri);
                    Intent intent = new Intent(radarOtaBatchUpgradeActivity, RadarOtaBatchUpgradeProgressActivity.class);
                    // The Uri travels in its string form under the key url.
                    intent.putExtra("url", uri.toString());
                    intent.putParcelableArrayListExtra("leList", radarOtaBatchUpgradeActivity.selectedDevices);
                    radarOtaBatchUpgradeActivity.startActivity(intent);
                    return;
                }
                return;
            default:
                RadarOtaBatchUpgradeActivity radarOtaBatchUpgradeActivity2 = this.activity;
                ActivityResult activityResult = (ActivityResult) obj;
                radarOtaBatchUpgradeActivity2.getClass();
                // Continues only when the result is RESULT_OK and carries an Intent.
                if (Activity.RESULT_OK == activityResult.getResultCode()) {
                    Intent intent2 = activityResult.getData();
                    if (intent2 != null) {
                        // The keys read here and the keys written below differ in case: URL is
                        // stored as url and version as VERSION, while MD5 keeps its key. Missing
                        // extras are passed on as null.
                        String stringExtra = intent2.getStringExtra("URL");
                        String stringExtra2 = intent2.getStringExtra("version");
                        String stringExtra3 = intent2.getStringExtra("MD5");
                        Intent intent3 = new Intent(radarOtaBatchUpgradeActivity2, RadarOtaBatchUpgradeProgressActivity.class);
                        intent3.putExtra("url", stringExtra);
                        intent3.putExtra("VERSION", stringExtra2);
                        intent3.putExtra("MD5", stringExtra3);
                        // Both branches pass selectedDevices as it stands when the result arrives,
                        // not as it stood when the launch began.
                        intent3.putParcelableArrayListExtra("leList", radarOtaBatchUpgradeActivity2.selectedDevices);
                        radarOtaBatchUpgradeActivity2.startActivity(intent3);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
