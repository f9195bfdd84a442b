// Stand-in for a smart light, the device the NFC side provisions and switches. On 127.0.0.1 it takes the
// provisioning message on its setup port (cmdType 1: answers cmdType 2, joins the Wi-Fi it was given if
// that is the LAN it knows, then answers cmdType 3 with its own host and port), then is on the LAN:
// announced through Robolectric's ShadowNsdManager as <prefix>_<MAC>_<IP>_<PORT> and answering get_status,
// control (it keeps its switch state) and unbind_device over UDP. leave() takes it off the network.
// Every message uses the app's MessageUtils encoding (XOR with MessageUtils.key), both ways.
package com.quaverel.host.light;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.nfc.registry.DeviceRegistry;
import nfcnet.CommandSender;
import prefs.PrefsUtils;
import util.MessageUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

public final class SmartLight {
    public static final String HOST = "127.0.0.1";
    public static final String PREFIX = "light";

    /** 12 hex digits, as the light names itself on the LAN (upper case, or as given). */
    public final String mac;
    /** The Wi-Fi the light can reach; provisioning with other credentials fails. */
    public final String lanSsid;
    public final String lanPassword;
    public final DatagramSocket setupSocket;
    public volatile DatagramSocket lanSocket;
    public volatile boolean bound;
    public volatile int switchState;
    /** Every message received, decoded, in order. */
    public final List<String> received = new ArrayList<>();
    private final ShadowNsdManager nsd;
    private final Set<NsdManager.DiscoveryListener> told = new HashSet<>();
    private volatile boolean gone;

    public SmartLight(Context context, String mac, String lanSsid, String lanPassword) throws IOException {
        this.mac = mac;
        this.lanSsid = lanSsid;
        this.lanPassword = lanPassword;
        this.nsd = Shadow.extract(context.getSystemService(NsdManager.class));
        setupSocket = new DatagramSocket(0, InetAddress.getByName(HOST));
        serve(setupSocket);
        Thread announcer = new Thread(this::announce, "light-announce-" + mac);
        announcer.setDaemon(true);
        announcer.start();
    }

    /** Points the app's provisioning setting at this light's setup port. */
    public SmartLight pointAppHere(Context context) {
        PrefsUtils.getPreferences(context).edit().putString(CommandSender.KEY_HOST, HOST)
                .putInt(CommandSender.KEY_PORT, setupSocket.getLocalPort()).commit();
        return this;
    }

    public String serviceName() {
        return PREFIX + "_" + mac + "_" + HOST + "_" + lanSocket.getLocalPort();
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Takes the light off the network: no more answers on either port, and it is announced lost. */
    public void leave() {
        gone = true;
        setupSocket.close();
        DatagramSocket lan = lanSocket;
        if (lan != null) {
            lan.close();
            NsdServiceInfo info = info(lan);
            synchronized (told) {
                for (NsdManager.DiscoveryListener listener : told) {
                    listener.onServiceLost(info);
                }
                told.clear();
            }
        }
    }

    private NsdServiceInfo info(DatagramSocket lan) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(PREFIX + "_" + mac + "_" + HOST + "_" + lan.getLocalPort());
        info.setServiceType(DeviceRegistry.SERVICE_TYPE);
        return info;
    }

    /** While on the LAN, every discovery of the light's service type that starts gets it as found. */
    private void announce() {
        while (!gone) {
            DatagramSocket lan = lanSocket;
            List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners(DeviceRegistry.SERVICE_TYPE);
            if (lan != null && listeners != null) {
                synchronized (told) {
                    for (NsdManager.DiscoveryListener listener : listeners) {
                        if (!gone && told.add(listener)) {
                            listener.onServiceFound(info(lan));
                        }
                    }
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(DatagramSocket socket) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!socket.isClosed()) {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(in);
                    String text = new String(MessageUtils.decode(Arrays.copyOf(in.getData(), in.getLength())), StandardCharsets.UTF_8);
                    synchronized (received) {
                        received.add(text);
                    }
                    answer(socket, in, new JSONObject(text));
                } catch (IOException | JSONException e) {
                    // closed, or a message that is not JSON: no answer
                }
            }
        }, "light-" + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(DatagramSocket socket, DatagramPacket in, JSONObject request) throws IOException, JSONException {
        if (socket == setupSocket) {
            if (request.optInt("cmdType") != 1) {
                return;
            }
            reply(socket, in, new JSONObject().put("cmdType", 2).put("code", 0));
            boolean joined = lanSsid.equals(request.optString("ssid")) && lanPassword.equals(request.optString("password"));
            if (joined && lanSocket == null) {
                lanSocket = new DatagramSocket(0, InetAddress.getByName(HOST));
                bound = true;
                serve(lanSocket);
            }
            JSONObject done = new JSONObject().put("cmdType", 3).put("code", joined ? 0 : 1);
            if (joined) {
                done.put("host", HOST).put("port", lanSocket.getLocalPort());
            }
            reply(socket, in, done);
            return;
        }
        JSONObject out = new JSONObject().put("id", request.optInt("id")).put("code", 0);
        switch (request.optString("method")) {
            case "get_status":
                out.put("params", new JSONObject().put("reported", new JSONObject().put("switch", switchState)));
                break;
            case "control":
                JSONObject params = request.optJSONObject("params");
                if (params == null || !params.has("switch")) {
                    out.put("code", 1).put("status", "no switch value");
                } else {
                    switchState = params.getInt("switch") == 1 ? 1 : 0;
                }
                break;
            case "unbind_device":
                bound = false;
                break;
            default:
                out.put("code", 1).put("status", "unknown method");
        }
        reply(socket, in, out);
    }

    private static void reply(DatagramSocket socket, DatagramPacket in, JSONObject json) throws IOException {
        byte[] body = MessageUtils.encode(json.toString().getBytes(StandardCharsets.UTF_8), MessageUtils.key);
        socket.send(new DatagramPacket(body, body.length, in.getSocketAddress()));
    }
}
