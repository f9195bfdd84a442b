/*
 * Handles the confirm tap in the Wi-Fi entry form. It saves the entered SSID, and the password
 * only when the remember box is checked. It then replaces the fragment's bottom sheet with a
 * non-cancelable progress sheet whose views go into a fresh StatusHolder. Finally it builds a JSON
 * network-config command, encodes it with MessageUtils and starts a CommandSender to the
 * fragment's MAC address. An empty SSID stops right after the sheet is shown, with the fail state
 * and a retry button.
 */
package app.nfc.callbacks;

import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcFragment;

import androidx.appcompat.app.AppCompatDialog;
import nfcnet.CommandSender;
import util.MessageUtils;
import util.NfcNotifier;
import app.click.RadarTaskRunnable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public final class ConnectClickListener implements View.OnClickListener {
    public final NfcFragment fragment;
    public final EditText ssidInput;
    public final EditText passwordInput;
    public final CheckBox rememberCheck;
    public final SharedPreferences prefs;

    public ConnectClickListener(NfcFragment nfcFragment, EditText editText, EditText editText2, CheckBox checkBox, SharedPreferences sharedPreferences) {
        this.fragment = nfcFragment;
        this.ssidInput = editText;
        this.passwordInput = editText2;
        this.rememberCheck = checkBox;
        this.prefs = sharedPreferences;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor;
        NfcFragment fragment = this.fragment;
        EditText editText = this.ssidInput;
        EditText editText2 = this.passwordInput;
        CheckBox checkBox = this.rememberCheck;
        SharedPreferences sharedPreferences = this.prefs;
        fragment.reading = true;
        String ssid = editText.getText().toString();
        String password = editText2.getText().toString();
        // With the box unchecked, any stored password is removed, while the SSID is written in
        // both cases.
        if (checkBox.isChecked()) {
            editor = sharedPreferences.edit().putString("ssid", ssid).putString("password", password);
        } else {
            editor = sharedPreferences.edit().putString("ssid", ssid).remove("password");
        }
        // apply() commits to memory at once and writes to disk in the background, so building the
        // sheet does not wait on storage.
        editor.apply();
        AppCompatDialog inputDialog = fragment.bottomSheet;
        if (inputDialog != null) {
            inputDialog.dismiss();
        }
        // Each attempt gets a new StatusHolder, and the views found below are stored in it, so
        // later showFailState or showSuccessState calls update this sheet rather than an earlier
        // one.
        fragment.statusHolder = new NfcFragment.StatusHolder();
        fragment.bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(fragment.hostContext, R.style.NfcBottomSheetBgNullTheme);
        View sheetView = LayoutInflater.from(fragment.hostContext).inflate(R.layout.network_config, null, false);
        View buttonBar = sheetView.findViewById(R.id.ll);
        // The button bar keeps its space while the alert icon takes none until a result arrives.
        buttonBar.setVisibility(View.INVISIBLE);
        fragment.statusHolder.buttonBar = buttonBar;
        ImageView imageView = sheetView.findViewById(R.id.ivAlert);
        fragment.statusHolder.statusIcon = imageView;
        imageView.setVisibility(View.GONE);
        fragment.statusHolder.rootLayout = sheetView.findViewById(R.id.pb);
        fragment.statusHolder.statusTitle = sheetView.findViewById(R.id.tvContent);
        TextView leftButton = sheetView.findViewById(R.id.btnLeft);
        // Action 5 of NfcClickHandler only dismisses the sheet.
        leftButton.setOnClickListener(new NfcClickHandler(fragment, 5));
        fragment.statusHolder.leftButton = leftButton;
        fragment.statusHolder.rightButton = sheetView.findViewById(R.id.btnRight);
        fragment.bottomSheet.setContentView(sheetView);
        // With cancel off, back presses and outside taps do not close the sheet while the command
        // is pending; only its buttons can.
        fragment.bottomSheet.setCancelable(false);
        fragment.bottomSheet.show();
        if (TextUtils.isEmpty(ssid)) {
            // ActionClickListener action 4 reopens the Wi-Fi dialog. reading is lowered here
            // because no command will be sent.
            fragment.statusHolder.showFailState(new ActionClickListener(fragment, 4));
            fragment.reading = false;
            return;
        }
        String bssid = null;
        // The BSSID is only sent when the entered SSID is the network the phone is on
        if (ssid.equals(NfcNotifier.getCurrentSsid(fragment.hostContext))) {
            WifiManager wifiManager = fragment.hostContext.getSystemService(WifiManager.class);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                // A negative network id means no configured network is active, so the BSSID stays
                // null and is left out of the command.
                if (connectionInfo.getNetworkId() >= 0) {
                    bssid = connectionInfo.getBSSID();
                }
            }
        }

        // Colons are stripped and letters upper-cased, e.g. aa:bb:cc:dd:ee:ff becomes
        // AABBCCDDEEFF. This form goes to pendingList, the timeout task and the callback, while
        // CommandSender gets the unformatted address.
        String mac = fragment.macAddress.replace(":", "").toUpperCase();
        fragment.pendingList.add(mac);
        // The timeout task is only stored on the fragment here; nothing in this method posts or
        // runs it.
        fragment.provisionTimeout = new RadarTaskRunnable(1, fragment, mac);
        FragmentActivity hostContext = fragment.hostContext;

        HashMap<String, Object> getNetworkConfigData = new HashMap<>(10);
        getNetworkConfigData.put("cmdType", 1);
        getNetworkConfigData.put("ssid", ssid);
        getNetworkConfigData.put("password", password);
        // The BSSID is sent without colons, e.g. 11:22:33:44:55:66 becomes 112233445566.
        if (!TextUtils.isEmpty(bssid)) {
            getNetworkConfigData.put("bssid", bssid.replace(":", ""));
        }
        getNetworkConfigData.put("protoVersion", "1.0");
        // Only the key names are logged, not the values.
        Log.e("DataUtils", "getNetworkConfigData: " + getNetworkConfigData.keySet());

        ActionCallback callback =
                new ActionCallback(0, fragment, mac);
        // JSONObject's escaped slashes are undone (\/ becomes /); the other escapes stay, so quotes
        // and backslashes in the SSID or password reach the device as typed.
        byte[] bytes = new JSONObject(getNetworkConfigData)
                .toString().replace("\\/", "/")
                .getBytes(StandardCharsets.UTF_8);
        byte[] message = MessageUtils.encode(bytes, MessageUtils.key);
        // A null or empty encoding ends the method before any sender starts. Otherwise the new
        // sender is stored in NfcNotifier.activeSender and started.
        if (message == null || message.length == 0) {
            return;
        }
        (NfcNotifier.activeSender = new CommandSender(hostContext, fragment.macAddress, message, callback)).start();
    }
}
