/*
 * Handles the reply to an unbind request, logging the device's "status" text when it answers with
 * a non-zero code.
 */
package app.nfc.callbacks;

import android.util.Log;

import org.json.JSONObject;

import app.nfc.registry.UdpClient;

public final class UnbindCallback implements UdpClient.ResponseCallback {
    @Override
    public void onResponse(int code, JSONObject result) {
        // Transport failures and empty replies are not logged.
        if (code != 0 || result == null) {
            return;
        }
        if (result.optInt("code") != 0) {
            StringBuilder builder = new StringBuilder("unbindDevice: ");
            builder.append(result.optString("status"));
            Log.e("NfcFragment", builder.toString());
        }
    }
}
