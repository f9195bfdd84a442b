/*
 * Applies a UDP device-info reply: it stores the reported switch state on the `Device`, refreshes
 * that row, and hands off any control switch waiting on the same row.
 */
package app.nfc.callbacks;

import android.util.Log;
import android.widget.Switch;

import com.quaverel.nfc.NfcFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.nfc.registry.UdpClient;

public final class DeviceInfoCallback implements UdpClient.ResponseCallback {
    public final NfcFragment fragment;
    public final Device device;
    public final int position;

    public DeviceInfoCallback(NfcFragment fragment, Device device, int position) {
        this.fragment = fragment;
        this.device = device;
        this.position = position;
    }

    @Override
    public void onResponse(int code, JSONObject result) {
        NfcFragment fragment = this.fragment;
        Device device = this.device;
        int position = this.position;
        fragment.getClass();
        Log.e("NfcFragment", "getDeviceInfo: " + result);
        // Transport failures (non-zero `code`) and empty replies are ignored, leaving
        // `device.state` unchanged.
        if (code != 0 || result == null) {
            return;
        }
        if (result.optInt("code") == 0) {
            try {
                // This reads params.reported.switch. If any level is missing, `getInt` or
                // `getJSONObject` throws, the catch below logs it, and no UI update is posted.
                device.state = result.getJSONObject("params").getJSONObject("reported").getInt("switch");
                fragment.mainHandler.post(new FragmentTask(fragment, position, 1));
                Switch controlSwitch = fragment.controlSwitch;
                // Clearing `selectedIndex` and `controlSwitch` before posting means the deferred
                // action runs once. The local `controlSwitch` still holds the switch for
                // `DeferredAction`.
                if (controlSwitch != null && position == fragment.selectedIndex) {
                    fragment.selectedIndex = -1;
                    fragment.controlSwitch = null;
                    fragment.mainHandler.post(new DeferredAction(fragment, controlSwitch, device, position));
                }
            } catch (JSONException e) {
                Log.e("NfcFragment", "getDeviceInfo: ", e);
            }
        }
    }
}
