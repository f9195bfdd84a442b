/*
 * Adapts three callback interfaces to screens: permission results, BLE command results and BLE
 * progress all arrive here and become UI work, depending on mode and on the runtime type of
 * target. BLE results are first checked against a finishing activity and then posted to that
 * activity's handler rather than handled inline. Permission results either continue a flow or
 * replace the screen's current dialog with a one-button notice. Callers must pair mode with
 * target: in onResult, 2 needs a RadarDataCallback, 3 an Rd01ParamSettingsActivity and others an
 * Rd03eGestureDataActivity; in onActivityResult, 0 needs a MainActivity and others an NfcFragment.
 */
package app.click;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;

import app.radar.ble.BleConnection;

import com.quaverel.assistant.MainActivity;
import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcFragment;
import com.quaverel.radar.rd01.Rd01ParamSettingsActivity;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeProgressActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.appcompat.app.AppCompatDialog;

import app.radar.model.DispatchTask;

import gesture.GestureData;

import java.util.Map;
import java.util.Objects;

import app.radar.ble2.RadarSendFailTask;
import app.radar.ble2.RadarSendSuccessTask;

import app.radar.upgrade.BatchProgressRunnable;

// Routes callbacks to the screen held in target; mode selects which one.
public final class ActivityCallbackDispatcher implements ActivityResultCallback, BleConnection.ResultCallback, BleConnection.ProgressCallback {
    /**
     * Read by onResult and onActivityResult; onProgress ignores it.
     */
    public final int mode;
    public final Object target;

    public ActivityCallbackDispatcher(int mode, Object obj) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void onProgress(int state, int total, int current) {
        // The runnable receives current before total, the reverse of this method's parameter
        // order.
        RadarOtaBatchUpgradeProgressActivity radarOtaBatchUpgradeProgressActivity = (RadarOtaBatchUpgradeProgressActivity) this.target;
        // The target is cast whatever the mode, and the handler runs the update on its own thread.
        radarOtaBatchUpgradeProgressActivity.handler.post(new BatchProgressRunnable(radarOtaBatchUpgradeProgressActivity, state, current, total));
    }

    @Override
    public final void onResult(int code, Object data) {
        switch (this.mode) {
            case 2:
                app.radar.ble2.RadarDataCallback radarDataCallback = (app.radar.ble2.RadarDataCallback) this.target;
                // Results for a destroyed or finishing screen are dropped before anything is
                // posted.
                if (radarDataCallback.activity.isDestroyedOrFinishing()) {
                    return;
                }
                // Only code 0 counts as success; any other code, negative ones included, posts the
                // failure task.
                if (code == 0) {
                    radarDataCallback.activity.handler.post(new RadarSendSuccessTask(radarDataCallback, 0));
                    return;
                } else {
                    radarDataCallback.activity.handler.post(new RadarSendFailTask(radarDataCallback, 0));
                    return;
                }
            case 3:
                Rd01ParamSettingsActivity rd01ParamSettingsActivity = (Rd01ParamSettingsActivity) this.target;
                // Non-zero codes are dropped without feedback; only a success forwards data,
                // uncast, inside DispatchTask 11.
                if (rd01ParamSettingsActivity.isDestroyedOrFinishing() || code != 0) {
                    return;
                }
                rd01ParamSettingsActivity.handler.post(new DispatchTask(11, rd01ParamSettingsActivity, data));
                return;
            default:
                Rd03eGestureDataActivity rd03eGestureDataActivity = (Rd03eGestureDataActivity) this.target;
                if (rd03eGestureDataActivity.isDestroyedOrFinishing() || code != 0 || data == null) {
                    return;
                }
                // data must be a byte array here; any other type throws ClassCastException.
                byte[] bytes = (byte[]) data;
                GestureData gestureData;
                // Frames shorter than 5 bytes are still posted, so the task then receives a null
                // GestureData.
                if (bytes.length < 5) {
                    gestureData = null;
                } else {
                    // Masking with 255 stops sign extension: bytes 1 and 2 of 0x34 and 0x12 give
                    // 0x1234 (4660), and 0xFF, 0xFF give 65535 rather than -1.
                    gestureData = new GestureData();
                    // Little-endian 16-bit value from bytes 1 and 2.
                    gestureData.value = (bytes[1] & 255) | ((bytes[2] & 255) << 8);
                }
                rd03eGestureDataActivity.handler.post(new DispatchTask(13, rd03eGestureDataActivity, gestureData));
                return;
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                Map map = (Map) obj;
                // If either key is missing from the result map, nothing happens and the current
                // dialog is left as it is.
                if (map.containsKey("android.permission.BLUETOOTH_SCAN") && map.containsKey("android.permission.BLUETOOTH_CONNECT")) {
                    // Only an explicit FALSE counts as a denial; a null value passes as granted
                    // because Objects.equals(null, FALSE) is false.
                    if (!Objects.equals(map.get("android.permission.BLUETOOTH_SCAN"), Boolean.FALSE) && !Objects.equals(map.get("android.permission.BLUETOOTH_CONNECT"), Boolean.FALSE)) {
                        mainActivity.proceed();
                    } else {
                        // The old dialog is dismissed before the field is overwritten, so it is
                        // not left on screen behind the new one.
                        AppCompatDialog inputDialog = mainActivity.dialog;
                        if (inputDialog != null) {
                            inputDialog.dismiss();
                        }
                        mainActivity.dialog = new BottomSheetDialog(mainActivity, R.style.NfcBottomSheetBgNullTheme);
                        View inflate = LayoutInflater.from(mainActivity).inflate(R.layout.pop_txt, null, false);
                        ((TextView) inflate.findViewById(R.id.tvTitle)).setText(R.string.radar_permission_not_granted_title);
                        ((TextView) inflate.findViewById(R.id.tvContent)).setText(R.string.radar_le_permission_msg);
                        TextView textView = inflate.findViewById(R.id.btnLeft);
                        // PrivacyDialogClickListener mode 0 dismisses this dialog and calls
                        // proceed, so acknowledging continues the flow despite the denial.
                        textView.setOnClickListener(new PrivacyDialogClickListener(mainActivity, 0));
                        textView.setText(R.string.i_got_it);
                        // The right button is hidden, leaving a single acknowledge button.
                        inflate.findViewById(R.id.btnRight).setVisibility(View.GONE);
                        mainActivity.dialog.setContentView(inflate);
                        mainActivity.dialog.show();
                    }
                }
                return;
            default:
                NfcFragment nfcFragment = (NfcFragment) this.target;
                Map map2 = (Map) obj;
                // The notice appears only when both location keys exist and both are FALSE; a
                // single grant, or a missing key, falls through to checkPermissionsAndService.
                if (map2.containsKey("android.permission.ACCESS_FINE_LOCATION") && map2.containsKey("android.permission.ACCESS_COARSE_LOCATION") && (Objects.equals(map2.get("android.permission.ACCESS_FINE_LOCATION"), Boolean.FALSE) && Objects.equals(map2.get("android.permission.ACCESS_COARSE_LOCATION"), Boolean.FALSE))) {
                    AppCompatDialog inputDialog2 = nfcFragment.bottomSheet;
                    if (inputDialog2 != null) {
                        inputDialog2.dismiss();
                    }
                    nfcFragment.bottomSheet = new BottomSheetDialog(nfcFragment.hostContext, R.style.NfcBottomSheetBgNullTheme);
                    View inflate2 = LayoutInflater.from(nfcFragment.hostContext).inflate(R.layout.pop_txt, null, false);
                    ((TextView) inflate2.findViewById(R.id.tvTitle)).setText(R.string.not_granted_location_permission_title);
                    ((TextView) inflate2.findViewById(R.id.tvContent)).setText(R.string.not_granted_location_permission);
                    TextView textView2 = inflate2.findViewById(R.id.btnLeft);
                    // This ActionClickListener is the one in app.nfc.callbacks, not the class of
                    // the same name in this package, hence the full name.
                    textView2.setOnClickListener(new app.nfc.callbacks.ActionClickListener(nfcFragment, 1));
                    textView2.setText(R.string.i_got_it);
                    inflate2.findViewById(R.id.btnRight).setVisibility(View.GONE);
                    nfcFragment.bottomSheet.setContentView(inflate2);
                    nfcFragment.bottomSheet.show();
                    return;
                }
                // Granted: the chain goes on to the location service check.
                nfcFragment.checkPermissionsAndService();
                return;
        }
    }
}
