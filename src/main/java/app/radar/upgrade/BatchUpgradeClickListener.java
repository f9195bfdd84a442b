/*
 * Handles button clicks for the batch upgrade activity it holds, with the branch chosen by kind.
 * Kind 0 hands the launcher two accepted MIME types; any other value opens the official firmware
 * activity for the model of the selected devices. Both paths show a toast and launch nothing when
 * no device is selected.
 */
package app.radar.upgrade;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.quaverel.assistant.R;
import com.quaverel.radar.upgrade.RadarOfficialFirmwareActivity;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeActivity;

public final class BatchUpgradeClickListener implements View.OnClickListener {
    public final int kind;
    public final RadarOtaBatchUpgradeActivity activity;
    public final ActivityResultLauncher launcher;

    public BatchUpgradeClickListener(RadarOtaBatchUpgradeActivity radarOtaBatchUpgradeActivity, ActivityResultLauncher activityResultLauncher, int kind) {
        this.kind = kind;
        this.activity = radarOtaBatchUpgradeActivity;
        this.launcher = activityResultLauncher;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The launcher must accept the input type of the branch taken: a String array for kind 0
        // and an Intent otherwise.
        switch (this.kind) {
            case 0:
                if (this.activity.selectedDevices.size() == 0) {
                    Toast.makeText(this.activity, R.string.radar_require_device_selection, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    this.launcher.launch(new String[]{"application/octet-stream", "application/x-xz"});
                    return;
                }
            default:
                if (this.activity.selectedDevices.size() == 0) {
                    Toast.makeText(this.activity, R.string.radar_require_device_selection, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this.activity, RadarOfficialFirmwareActivity.class);
                // Only the first selected device is read. Its advertised name is cut at the first
                // underscore, e.g. R7_0042 gives R7; a name with no underscore is passed whole.
                intent.putExtra("model", this.activity.selectedDevices.get(0).getScanRecord().getDeviceName().split("_")[0]);
                this.launcher.launch(intent);
                return;
        }
    }
}
