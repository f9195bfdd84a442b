/*
 * Opens a DatagramSocket on any free local port and starts a receive loop on one thread of a
 * two-thread scheduled pool; the loop holds that thread for good, so sends and timeouts share the
 * other one. send stores the callback under the request id, looks up the address DeviceRegistry
 * holds for the mac, schedules a timeout task and then sends on the pool. Every datagram received
 * is handed to DispatchTask 6 on the receive thread itself.
 */
package app.nfc.registry;

import android.util.Log;

import app.radar.model.CommandResultTask;
import app.radar.model.DispatchTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * JSON requests over UDP to the smart lights. A request goes to the address {@link DeviceRegistry}
 * holds for the mac; the reply is matched by its "id" ({@link DispatchTask} 6). A request with no
 * reply within {@link #TIMEOUT_MS} gets 10002 ({@link CommandResultTask} 2).
 */
public final class UdpClient {
    public static final long TIMEOUT_MS = 3000L;

    public interface ResponseCallback {
        void onResponse(int code, JSONObject result);
    }

    public volatile boolean closed;
    public final DatagramSocket socket;
    public final ScheduledExecutorService executor;
    /**
     * Both maps are keyed by request id, so a repeated id replaces the earlier callback or
     * timeout.
     */
    public final Map<Integer, ResponseCallback> callbacks = new ConcurrentHashMap<>();
    public final Map<Integer, ScheduledFuture<?>> timeouts = new ConcurrentHashMap<>();

    public UdpClient() throws IOException {
        socket = new DatagramSocket();
        executor = Executors.newScheduledThreadPool(2);
        executor.execute(this::receive);
    }

    private void receive() {
        while (!closed) {
            // A new buffer is made on each pass, so a packet handed on is not overwritten by the
            // next receive; the part of a datagram longer than 4096 bytes is dropped.
            byte[] buffer = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!closed) {
                    Log.e("UdpManager", "receive: ", e);
                }
                return;
            }
            // Runs synchronously, so the next receive waits until this datagram has been handled.
            new DispatchTask(6, this, packet).run();
        }
    }

    public void send(byte[] data, int id, String mac, ResponseCallback callback) {
        if (callback != null) {
            callbacks.put(id, callback);
        }
        DeviceRegistry registry = DeviceRegistry.getInstance();
        String ip = mac == null ? null : registry.deviceIps.get(mac);
        Integer port = mac == null ? null : registry.devicePorts.get(mac);
        // If the client is closed, data is null or the address is unknown, failure is reported at
        // once through the same task a timeout uses, with no timer.
        if (closed || data == null || ip == null || port == null) {
            executor.execute(new CommandResultTask(id, 2, this));
            return;
        }
        // The timeout is stored before the datagram is sent, so the entry already exists when a
        // reply could arrive.
        timeouts.put(id, executor.schedule(new CommandResultTask(id, 2, this), TIMEOUT_MS, TimeUnit.MILLISECONDS));
        executor.execute(() -> {
            try {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
            } catch (IOException e) {
                // A send error is only logged; the request then ends through its timeout after
                // 3000 ms.
                Log.e("UdpManager", "send: ", e);
            }
        });
    }
}
