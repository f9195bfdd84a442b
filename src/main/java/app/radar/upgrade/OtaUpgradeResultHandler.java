/*
 * Starts the single-device OTA progress screen from two kinds of activity result and forwards
 * Bluetooth results to the upgrade activity. In mode 0 a file Uri is passed on as the "url" extra.
 * In any other mode the URL, version and MD5 extras returned by a result Intent are passed on.
 * Both paths register the activity with ActivityManager before starting
 * RadarOtaUpgradeProgressActivity. A BLE result with code 0 is posted to the activity's handler as
 * a RadarTaskRunnable.
 */
package app.radar.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;

import app.click.RadarTaskRunnable;

import app.radar.ble.ActivityManager;
import app.radar.ble.BleConnection;

public final class OtaUpgradeResultHandler implements ActivityResultCallback, BleConnection.ResultCallback {
    public final int mode;
    public final RadarOtaUpgradeActivity activity;

    public OtaUpgradeResultHandler(RadarOtaUpgradeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        RadarOtaUpgradeActivity upgradeActivity;
        ActivityResult activityResult;
        switch (this.mode) {
            case 0:
                upgradeActivity = this.activity;
                // In mode 0 the result must be a Uri. A null Uri starts nothing.
                Uri uri = (Uri) result;
                if (uri != null) {
                    Log.e("OtaUpgradeActivity", "onCreate: " + uri);
                    // In both branches the activity is registered with ActivityManager before the
                    // progress screen is started.
                    ActivityManager.register(upgradeActivity);
                    Intent intent =
                            new Intent(upgradeActivity, RadarOtaUpgradeProgressActivity.class);
                    intent.putExtra("url", uri.toString());
                    upgradeActivity.startActivity(intent);
                }
                break;
            default:
                upgradeActivity = this.activity;
                activityResult = (ActivityResult) result;
                // Any other code, or a result with no data, starts nothing.
                if (Activity.RESULT_OK == activityResult.getResultCode() && activityResult.getData() != null) {
                    ActivityManager.register(upgradeActivity);
                    Intent data = activityResult.getData();
                    // The extras are read with the keys "URL" and "MD5" and sent on as "url" and
                    // "md5". A missing extra is passed along as null.
                    String url = data.getStringExtra("URL");
                    String version = data.getStringExtra("version");
                    String md5 = data.getStringExtra("MD5");
                    Intent intent = new Intent(upgradeActivity, RadarOtaUpgradeProgressActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("version", version);
                    intent.putExtra("md5", md5);
                    upgradeActivity.startActivity(intent);
                }
        }
    }

    @Override
    public final void onResult(int code, Object data) {
        RadarOtaUpgradeActivity upgradeActivity = this.activity;
        // Only code 0 acts. Posting runs RadarTaskRunnable on the handler's thread rather than the
        // thread that called back. Other codes are dropped.
        if (code == 0) {
            upgradeActivity.handler.post(new RadarTaskRunnable(13, upgradeActivity, data));
        }
    }
}
