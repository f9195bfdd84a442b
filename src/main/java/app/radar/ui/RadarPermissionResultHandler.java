/*
 * Reacts to BLE scan updates and to permission request results for the radar fragment. A scan
 * update stores the new list in both the fragment and its adapter, then posts work on the
 * fragment's handler. A permission result, per mode, checks whether the Bluetooth or the location
 * permissions came back refused. If so, it replaces any open bottom sheet with one explaining the
 * refusal. The sheet's button is a RadarClickHandler, which dismisses it and reruns
 * checkRequirements.
 */
package app.radar.ui;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.FollowUpTask;
import androidx.activity.PostedTask;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatDialog;

import com.quaverel.assistant.R;
import com.quaverel.radar.RadarFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;


import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.radar.ble.BleConnection;

public final class RadarPermissionResultHandler implements BleConnection.BleCallback, ActivityResultCallback {

    /**
     * Mode 1 handles the Bluetooth scan/connect permission result; any other mode handles the
     * location result. onScanResult ignores mode.
     */
    public final int mode;
    public final RadarFragment fragment;

    public RadarPermissionResultHandler(RadarFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public final void onScanResult(List list, boolean finished) {
        RadarFragment radarFragment = this.fragment;
        // The finish task is posted before the list refresh below on the same handler, so it runs
        // first.
        if (finished) {
            radarFragment.handler.post(new FollowUpTask(8, radarFragment));
        }
        // A null list keeps the previous results, so such a call only posts the finish task when
        // finished is set.
        if (list != null) {
            // Fragment and adapter get the same list object, not a copy, so a later change to it
            // shows in both.
            radarFragment.scanResults = list;
            radarFragment.adapter.results = list;
            radarFragment.handler.post(new PostedTask(6, radarFragment));
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.mode) {
            case 1: {
                RadarFragment radarFragment = this.fragment;
                Map map = (Map) result;
                // If either key is absent, nothing is shown. Refusal means a value equal to
                // Boolean.FALSE, so a null or non-Boolean value counts as granted.
                if (map.containsKey("android.permission.BLUETOOTH_SCAN") && map.containsKey("android.permission.BLUETOOTH_CONNECT")) {
                    Object scanGranted = map.get("android.permission.BLUETOOTH_SCAN");
                    Boolean denied = Boolean.FALSE;
                    if (Objects.equals(scanGranted, denied) || Objects.equals(map.get("android.permission.BLUETOOTH_CONNECT"), denied)) {
                        // Explain in a bottom sheet that the Bluetooth permissions were refused
                        AppCompatDialog dialog = radarFragment.bottomSheetDialog;
                        // The old sheet is dismissed before its field is overwritten, so it does
                        // not stay on screen with no reference left.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        radarFragment.bottomSheetDialog = new BottomSheetDialog(radarFragment.getContext(), R.style.RadarBottomSheetBgNullTheme);
                        // A null parent is used because setContentView on the dialog attaches the
                        // view later.
                        View view = LayoutInflater.from(radarFragment.getContext()).inflate(R.layout.radar_pop_view, null, false);
                        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.radar_permission_not_granted_title);
                        ((TextView) view.findViewById(R.id.tvMsg)).setText(R.string.radar_le_permission_msg);
                        TextView leftButton = (TextView) view.findViewById(R.id.btnLeft);
                        // RadarClickHandler mode 2 dismisses this sheet and calls
                        // checkRequirements again.
                        leftButton.setOnClickListener(new RadarClickHandler(radarFragment, 2));
                        leftButton.setText(R.string.radar_i_got_it);
                        // The sheet has a single button.
                        view.findViewById(R.id.btnRight).setVisibility(View.GONE);
                        radarFragment.bottomSheetDialog.setContentView(view);
                        radarFragment.bottomSheetDialog.show();
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                RadarFragment radarFragment = this.fragment;
                Map map = (Map) result;
                // On API 28 and below the sheet appears only when both fine and coarse location
                // are FALSE; a missing key reads as null and counts as granted. From API 29 only
                // fine location is checked, and it must be present and FALSE.
                if (Build.VERSION.SDK_INT <= 28) {
                    Object fineGranted = map.get("android.permission.ACCESS_FINE_LOCATION");
                    Boolean denied = Boolean.FALSE;
                    if (!Objects.equals(fineGranted, denied) || !Objects.equals(map.get("android.permission.ACCESS_COARSE_LOCATION"), denied)) {
                        return;
                    }
                } else if (!map.containsKey("android.permission.ACCESS_FINE_LOCATION") || !Objects.equals(map.get("android.permission.ACCESS_FINE_LOCATION"), Boolean.FALSE)) {
                    return;
                }
                // Explain in a bottom sheet that the location permission was refused
                AppCompatDialog dialog = radarFragment.bottomSheetDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                radarFragment.bottomSheetDialog = new BottomSheetDialog(radarFragment.getContext(), R.style.RadarBottomSheetBgNullTheme);
                View view = LayoutInflater.from(radarFragment.getContext()).inflate(R.layout.radar_pop_view, null, false);
                ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.radar_permission_not_granted_title);
                TextView messageView = (TextView) view.findViewById(R.id.tvMsg);
                messageView.setText(R.string.radar_not_granted_location_permission);
                TextView leftButton = (TextView) view.findViewById(R.id.btnLeft);
                // Mode 1 gives the same dismiss-and-recheck as mode 2 in the Bluetooth sheet.
                leftButton.setOnClickListener(new RadarClickHandler(radarFragment, 1));
                leftButton.setText(R.string.radar_i_got_it);
                view.findViewById(R.id.btnRight).setVisibility(View.GONE);
                radarFragment.bottomSheetDialog.setContentView(view);
                radarFragment.bottomSheetDialog.show();
                return;
            }
        }
    }
}
