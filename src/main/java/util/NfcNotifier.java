package util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import nfcnet.CommandSender;

/**
 * Wi-Fi state of the provisioning: the phone's current SSID, the network id added for the device
 * (below API 29), and the running provisioning sender.
 */
public final class NfcNotifier {
    public static int networkId = -1;
    public static volatile CommandSender activeSender;

    private NfcNotifier() {
    }

    /** The SSID the phone is connected to, without quotes, or "" when unknown. */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Stops the running provisioning sender, if any. */
    public static void reset() {
        CommandSender sender = activeSender;
        activeSender = null;
        if (sender != null) {
            sender.close();
        }
    }
}
