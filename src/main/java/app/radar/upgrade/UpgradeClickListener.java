/*
 * Handles the two firmware-source buttons on the OTA upgrade screen. Both buttons act only when
 * the activity has a Bluetooth connection: a disconnected one shows a reconnect toast instead.
 * Mode 0 launches a file pick limited to two MIME types. Any other mode opens
 * RadarOfficialFirmwareActivity for the connected device's model. Both results arrive through the
 * launcher's own callback.
 */
package app.radar.upgrade;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.quaverel.assistant.R;
import com.quaverel.radar.upgrade.RadarOfficialFirmwareActivity;
import com.quaverel.radar.upgrade.RadarOtaUpgradeActivity;

import app.radar.ble.BleConnection;

public final class UpgradeClickListener implements View.OnClickListener {
    public final int mode;
    public final RadarOtaUpgradeActivity activity;
    public final ActivityResultLauncher launcher;

    public UpgradeClickListener(RadarOtaUpgradeActivity activity, ActivityResultLauncher launcher, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View v) {
        RadarOtaUpgradeActivity upgradeActivity;
        ActivityResultLauncher resultLauncher;
        BleConnection connection;
        switch (this.mode) {
            case 0:
                upgradeActivity = this.activity;
                resultLauncher = this.launcher;
                connection = upgradeActivity.connection;
                // With a null connection the click does nothing, not even the toast.
                if (connection != null) {
                    if (connection.isDisconnected()) {
                        Toast.makeText(upgradeActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Only files typed as generic binary or xz-compressed are offered.
                        resultLauncher.launch(new String[]{"application/octet-stream", "application/x-xz"});
                    }
                }
                return;
            default:
                upgradeActivity = this.activity;
                resultLauncher = this.launcher;
                connection = upgradeActivity.connection;
                if (connection != null) {
                    if (connection.isDisconnected()) {
                        Toast.makeText(upgradeActivity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(upgradeActivity, RadarOfficialFirmwareActivity.class);
                        // The model is the device name up to its first underscore, so "AB_12"
                        // gives "AB". A name with no underscore is passed in full.
                        intent.putExtra("model", upgradeActivity.connection.getDeviceName().split("_")[0]);
                        resultLauncher.launch(intent);
                    }
                }
        }
    }
}
