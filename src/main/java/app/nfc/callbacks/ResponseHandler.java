/*
 * Handles a UDP reply and posts the UI result to the fragment's main handler. A type-0 reply with
 * JSON shows the success toast when code is 0. Because optInt returns 0 when the key is absent, a
 * reply with no code also counts as success. Any other code hands the JSON to DispatchTask 4. Any
 * other type or a null body is logged and posts UiRunnable 0.
 */
package app.nfc.callbacks;

import android.util.Log;

import com.quaverel.nfc.NfcFragment;

import app.nfc.registry.UdpClient;
import app.radar.model.DispatchTask;

import org.json.JSONObject;

public final class ResponseHandler implements UdpClient.ResponseCallback {
    public final NfcFragment fragment;

    public ResponseHandler(NfcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(int type, JSONObject jsonObject) {
        NfcFragment fragment = this.fragment;
        if (type == 0 && jsonObject != null) {
            if (jsonObject.optInt("code") != 0) {
                fragment.mainHandler.post(new DispatchTask(4, fragment, jsonObject));
            } else {
                fragment.mainHandler.post(new UiTask(fragment, 0));
            }
        } else {
            Log.e("NfcFragment", "sendSwitchError: " + type);
            fragment.mainHandler.post(new UiRunnable(fragment, 0));
        }
    }
}
