package nfcnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.nfc.callbacks.ActionCallback;
import app.nfc.callbacks.TaskRunnable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

import prefs.PrefsUtils;
import util.MessageUtils;

/**
 * Sends the encrypted Wi-Fi config to the device being provisioned over UDP and reports to the
 * callback on the main thread: 1 once sent, 2 on each resend while nothing has answered, 0 with
 * each reply (decoded JSON text), 10102 when Wi-Fi is off, 10001 when the socket fails. It stops
 * after a reply that is not the cmdType 2 ack, or when closed. The device's address is the
 * setting {@link #KEY_HOST} / {@link #KEY_PORT}; without it, the gateway of the Wi-Fi the phone is on
 * (the device's own access point during provisioning) and the device port the code defaults to, 602.
 */
public final class CommandSender extends Thread {
    public static final String KEY_HOST = "provision_host";
    public static final String KEY_PORT = "provision_port";
    public static final int DEFAULT_PORT = 602;
    public static final long RESEND_MS = 3000L;

    public final Context context;
    public final String mac;
    public final byte[] data;
    public final ActionCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean closed;
    public volatile DatagramSocket socket;

    public CommandSender(Context context, String mac, byte[] data, ActionCallback callback) {
        super("CommandSender");
        this.context = context.getApplicationContext();
        this.mac = mac;
        this.data = data;
        this.callback = callback;
    }

    public void close() {
        closed = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private void report(int code, String response) {
        if (!closed) {
            handler.post(new TaskRunnable(code, 1, callback, response));
        }
    }

    @Override
    public void run() {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            report(10102, null);
            return;
        }
        SharedPreferences preferences = PrefsUtils.getPreferences(context);
        android.net.DhcpInfo dhcp = wifiManager.getDhcpInfo();
        int gateway = dhcp == null ? 0 : dhcp.gateway;
        String host = preferences.getString(KEY_HOST, (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >>> 24));
        int port = preferences.getInt(KEY_PORT, DEFAULT_PORT);
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            if (closed) {
                return;
            }
            s.setSoTimeout(500);
            DatagramPacket out = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
            s.send(out);
            long lastSend = SystemClock.elapsedRealtime();
            report(1, null);
            boolean acked = false;
            byte[] buffer = new byte[4096];
            while (!closed) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(in);
                } catch (SocketTimeoutException e) {
                    if (!acked && SystemClock.elapsedRealtime() - lastSend >= RESEND_MS) {
                        s.send(out);
                        lastSend = SystemClock.elapsedRealtime();
                        report(2, null);
                    }
                    continue;
                }
                byte[] body = MessageUtils.decode(Arrays.copyOf(in.getData(), in.getLength()));
                String text = new String(body, StandardCharsets.UTF_8);
                Log.e("CommandSender", "reply: " + text);
                report(0, text);
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (org.json.JSONException ignored) {
                }
                if (json != null && json.optInt("cmdType") == 2 && json.optInt("code") == 0) {
                    acked = true;
                    continue;
                }
                break;
            }
        } catch (IOException e) {
            Log.e("CommandSender", "send: ", e);
            report(10001, null);
        } finally {
            socket = null;
        }
    }
}
