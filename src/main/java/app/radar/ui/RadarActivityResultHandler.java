/*
 * Bridges an activity result back to a radar fragment: a RESULT_OK return restarts the fragment's
 * BLE scan.
 */
package app.radar.ui;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.quaverel.radar.RadarFragment;
import com.quaverel.radar.ScanResultAdapter;

public final class RadarActivityResultHandler implements ScanResultAdapter.ScanResultClickListener, ActivityResultCallback {

    public final RadarFragment fragment;

    public RadarActivityResultHandler(RadarFragment radarFragment) {
        this.fragment = radarFragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        RadarFragment radarFragment = this.fragment;
        // The raw callback delivers an Object. It must be an ActivityResult, or the cast throws.
        ActivityResult activityResult = (ActivityResult) result;
        // A cancel or any other code does nothing.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            radarFragment.startScan();
        }
    }
}
