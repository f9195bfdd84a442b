/*
 * Click handler for the radar fragment, chosen by mode. Mode 0 toggles scanning. Modes 1 and 2 are
 * the "got it" buttons of the permission bottom sheets: they close the sheet and rerun the
 * fragment's requirement check.
 */
package app.radar.ui;

import android.view.View;

import com.quaverel.radar.RadarFragment;

import app.radar.ble.BleConnection;

public final class RadarClickHandler implements View.OnClickListener {

    public final int mode;
    public final RadarFragment fragment;

    public RadarClickHandler(RadarFragment radarFragment, int i) {
        this.mode = i;
        this.fragment = radarFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                RadarFragment radarFragment = this.fragment;
                // While a scan runs, the click only stops it. Otherwise the four prompt flags are
                // cleared before checkRequirements runs, so that call sees them reset.
                if (BleConnection.Scanner.scanning) {
                    radarFragment.stopScan();
                    return;
                }
                radarFragment.bluetoothPermissionRequested = false;
                radarFragment.locationPermissionRequested = false;
                radarFragment.locationPromptShown = false;
                radarFragment.bluetoothEnablePrompted = false;
                radarFragment.checkRequirements();
                return;
            }
            case 1: {
                RadarFragment radarFragment = this.fragment;
                radarFragment.bottomSheetDialog.dismiss();
                radarFragment.checkRequirements();
                return;
            }
            // Same action as mode 1.
            default: {
                RadarFragment radarFragment = this.fragment;
                radarFragment.bottomSheetDialog.dismiss();
                radarFragment.checkRequirements();
                return;
            }
        }
    }
}
