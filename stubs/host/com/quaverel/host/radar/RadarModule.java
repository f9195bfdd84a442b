// Stand-in for the outside radar module (a BLE peripheral the app scans for and connects to): one
// simulated module with its name, MAC address, RSSI and advertising (service FFF0, or FFF1 in OTA
// mode, and manufacturer data for company 0xFFFF), served through Robolectric's Bluetooth shadows.
// GATT: service FFF0 (FFE1 write, FFE2 notify) and FFF1 (FED7 write, FED8 notify), each notify
// characteristic with its CCC descriptor 0x2902 (one descriptor write at a time, as a phone allows;
// notifications only once the app has enabled them). Command frames written to FFE1 are parsed here and
// handed to onCommand, which model stand-ins override to answer from their own parameter state.
package com.quaverel.host.radar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * One simulated radar module. Everything the module does runs on its own "radio" thread, and
 * everything it tells the app (connection, MTU, discovery, write confirmations, notifications)
 * reaches the app's {@link BluetoothGattCallback} on that thread after {@link #latencyMs}, the way a
 * phone's Bluetooth stack calls back on a binder thread. Nothing reaches a GATT the app has closed.
 *
 * <p>Model stand-ins extend this class and override {@link #onCommand(int, byte[])} (FFE1 frames),
 * {@link #onOtaWrite(byte[])} (FED7), {@link #nextReport()} and the hooks, answering with
 * {@link #sendAck}, {@link #sendFrame}, {@link #notifyData} and {@link #notifyOta}.
 */
public class RadarModule {
    public static final UUID SERVICE_DATA = uuid16(0xFFF0);
    public static final UUID SERVICE_OTA = uuid16(0xFFF1);
    public static final UUID CHAR_WRITE = uuid16(0xFFE1);
    public static final UUID CHAR_NOTIFY = uuid16(0xFFE2);
    public static final UUID CHAR_OTA_WRITE = uuid16(0xFED7);
    public static final UUID CHAR_OTA_NOTIFY = uuid16(0xFED8);
    public static final UUID CCC = uuid16(0x2902);

    /** Company id of the manufacturer-specific advertising data. */
    public static final int COMPANY_ID = 0xFFFF;

    /** Command words every model knows (the ack word is the command | 0x0100). */
    public static final int CMD_ENABLE_CONFIG = 0x00FF;
    public static final int CMD_DISABLE_CONFIG = 0x00FE;
    public static final int CMD_REBOOT = 0x00B0;
    public static final int CMD_FACTORY_RESET = 0x00B1;

    /** Status a phone reports when a connected peripheral goes away (GATT_CONN_TIMEOUT). */
    public static final int STATUS_LINK_LOST = 8;
    /** The largest ATT MTU the module accepts. */
    public static final int MAX_MTU = 247;

    public final String name;
    public final String address;
    public final int versionMajor;
    public final int versionMinor;
    public final int versionPatch;
    /** Manufacturer data byte 4: 1 = 8 gates of 0.24 m, anything else = 16 gates of 0.70 m. */
    public final int gateFlag;

    /** Delay between the module acting and the app's callback running. */
    protected volatile long latencyMs = 15;
    /** Delay between the app's connect and the module's answer. */
    protected volatile long connectDelayMs = 50;
    /** Delay between a reboot ack and the module going off the air. */
    protected volatile long rebootDropDelayMs = 300;

    /** The firmware-upgrade side (request, windows, finish); the upgrade tests read and set it. */
    public final OtaModule ota = new OtaModule(this);

    /** True between an enable-config and a disable-config command. */
    protected volatile boolean configMode;

    private volatile int rssi;
    private volatile UUID advertisedService = SERVICE_DATA;
    private volatile boolean answersConnection = true;

    private final ScheduledExecutorService radio;
    private final FrameParser parser = new FrameParser(this::onFrame);
    private final List<byte[]> commands = new CopyOnWriteArrayList<>();
    private final List<byte[]> otaWrites = new CopyOnWriteArrayList<>();
    private final Map<UUID, byte[]> cccValues = new ConcurrentHashMap<>();
    private volatile Link link;
    private volatile boolean shutDown;
    private BluetoothDevice device;
    private ScanResult scanResult;
    private ScheduledFuture<?> reportTask;

    /**
     * @param name advertised local name; its prefix picks the model screen (Rd-01, Rd-03, Rd-03L, ...)
     * @param address MAC address, upper case ("AA:BB:CC:DD:EE:FF")
     * @param rssi signal strength the phone sees, in dBm
     * @param gateFlag manufacturer data byte 4 (1 = 8 gates)
     */
    public RadarModule(String name, String address, int rssi, int versionMajor, int versionMinor,
            int versionPatch, int gateFlag) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        this.versionPatch = versionPatch;
        this.gateFlag = gateFlag;
        this.radio = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "radar-module " + name);
            t.setDaemon(true);
            return t;
        });
    }

    // ---------------------------------------------------------------- settings for tests
    // (advertising settings take effect at RadarHost.place; neverAnswerConnection at the next connect)

    /** Advertise service FFF1 (the module waiting for a firmware upgrade) instead of FFF0. */
    public RadarModule advertiseOtaService(boolean ota) {
        this.advertisedService = ota ? SERVICE_OTA : SERVICE_DATA;
        return this;
    }

    /** A module that never answers a connection attempt: the app's own connect timeout runs. */
    public RadarModule neverAnswerConnection() {
        this.answersConnection = false;
        return this;
    }

    public RadarModule setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    // ---------------------------------------------------------------- what tests can observe

    /** True while a link with the app is up. */
    public boolean isConnected() {
        Link l = link;
        return l != null && l.up && !l.closed();
    }

    /** Payloads of every frame written to FFE1 so far, in order (empty payloads included). */
    public List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    /** Every write to FED7 so far, in order. */
    public List<byte[]> otaWrites() {
        return new ArrayList<>(otaWrites);
    }

    /** True once the app wrote ENABLE_NOTIFICATION to the CCC descriptor of this characteristic. */
    public boolean notificationEnabled(UUID characteristic) {
        return Arrays.equals(cccValues.get(characteristic), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The scan result the phone gets for this module (after {@link RadarHost#place}). */
    public ScanResult getScanResult() {
        return scanResult;
    }

    /** Manufacturer data after the company id: [0] 0, [1] patch, [2] minor, [3] major, [4] gate flag. */
    public byte[] manufacturerData() {
        return new byte[]{0, (byte) versionPatch, (byte) versionMinor, (byte) versionMajor, (byte) gateFlag};
    }

    /** The link goes down as when the module loses power: the app sees status 8, state DISCONNECTED. */
    public void dropLink() {
        dropLink(STATUS_LINK_LOST);
    }

    /** The link goes down and the app's callback gets {@code status} with state DISCONNECTED. */
    public void dropLink(int status) {
        schedule(() -> {
            Link l = link;
            if (l == null || !l.up || l.closed()) return;
            l.up = false;
            l.dropping = true;
            // Clears the shadow's connected state; the wrapper swallows the status-0 call it makes.
            l.shadow().notifyDisconnection(address);
            l.dropping = false;
            linkDown();
            l.deliver(() -> l.app.onConnectionStateChange(l.gatt, status, BluetoothProfile.STATE_DISCONNECTED));
        }, 0);
    }

    // ---------------------------------------------------------------- for model stand-ins

    /**
     * A command frame with a non-empty payload arrived on FFE1 ({@code command} = payload bytes 0-1,
     * little-endian). Runs on the radio thread. The base answers the words every model knows; model
     * stand-ins override, answer their own words and call {@code super.onCommand} for the rest.
     * Words nobody knows get no answer.
     */
    protected void onCommand(int command, byte[] payload) {
        switch (command) {
            case CMD_ENABLE_CONFIG:
                configMode = true;
                sendAck(command, 0);
                break;
            case CMD_DISABLE_CONFIG:
                configMode = false;
                sendAck(command, 0);
                break;
            case CMD_REBOOT:
                sendAck(command, 0);
                onReboot();
                break;
            case CMD_FACTORY_RESET:
                sendAck(command, 0);
                onFactoryReset();
                break;
            default:
                break;
        }
    }

    /**
     * A write arrived on FED7 (OTA frame {@code 00 cmd lenHi lenLo payload}). The base answers the
     * firmware-version query (cmd 0x20) with {@code 00 21 00 05 00 patch minor major 00}; the upgrade
     * itself goes to {@link OtaModule} ({@link #ota}).
     */
    protected void onOtaWrite(byte[] frame) {
        if (frame.length >= 2 && frame[0] == 0 && (frame[1] & 0xFF) == 0x20) {
            notifyOta(new byte[]{0, 0x21, 0, 5, 0, (byte) versionPatch, (byte) versionMinor, (byte) versionMajor, 0});
        } else {
            ota.onWrite(frame);
        }
    }

    /** The link came up (radio thread). */
    protected void onConnected() {
    }

    /** The link went down, by the app or by {@link #dropLink} (radio thread). Reports stop. */
    protected void onDisconnected() {
    }

    /** After the reboot ack: the module restarts, so the link drops and config mode ends. */
    protected void onReboot() {
        configMode = false;
        schedule(this::dropLink, rebootDropDelayMs);
    }

    /** After the factory-reset ack: model stand-ins put their parameters back to defaults. */
    protected void onFactoryReset() {
    }

    /** The next report frame while reporting runs (see {@link #startReports}); null sends nothing. */
    protected byte[] nextReport() {
        return null;
    }

    /** Calls {@link #nextReport} every {@code periodMs} while the link is up, and notifies it on FFE2. */
    protected final synchronized void startReports(long periodMs) {
        stopReports();
        if (shutDown) return;
        try {
            reportTask = radio.scheduleAtFixedRate(guard(() -> {
                if (!isConnected()) return;
                byte[] report = nextReport();
                if (report != null) notifyData(report);
            }), periodMs, periodMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            reportTask = null;
        }
    }

    protected final synchronized void stopReports() {
        if (reportTask != null) {
            reportTask.cancel(false);
            reportTask = null;
        }
    }

    /**
     * Ack on FFE2: {@code FD FC FB FA | len | (command|0x0100) LE | status LE | data | 04 03 02 01}.
     * The app's checks read the word at bytes 6-7 and the status at bytes 8-9.
     */
    protected final void sendAck(int command, int status, byte... data) {
        byte[] payload = new byte[4 + data.length];
        int word = command | 0x0100;
        payload[0] = (byte) word;
        payload[1] = (byte) (word >>> 8);
        payload[2] = (byte) status;
        payload[3] = (byte) (status >>> 8);
        System.arraycopy(data, 0, payload, 4, data.length);
        sendFrame(payload);
    }

    /** {@code FD FC FB FA | len | payload | 04 03 02 01} on FFE2. */
    protected final void sendFrame(byte[] payload) {
        notifyData(FrameParser.frame(payload));
    }

    /** Raw notification on FFE2 (reports and acks). Nothing is sent while the link is down. */
    protected final void notifyData(byte[] value) {
        sendNotification(CHAR_NOTIFY, value);
    }

    /** Raw notification on FED8 (OTA replies). */
    protected final void notifyOta(byte[] value) {
        sendNotification(CHAR_OTA_NOTIFY, value);
    }

    /** Runs {@code task} on the radio thread after {@code delayMs}; null once the module is gone. */
    protected final ScheduledFuture<?> later(Runnable task, long delayMs) {
        return schedule(task, delayMs);
    }

    /** Command word of a payload: bytes 0-1, little-endian. */
    public static int commandWord(byte[] payload) {
        return (payload[0] & 0xFF) | (payload[1] & 0xFF) << 8;
    }

    public static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    public static int u32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    public static void putU16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }

    public static void putU32(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
        b[at + 2] = (byte) (v >>> 16);
        b[at + 3] = (byte) (v >>> 24);
    }

    // ---------------------------------------------------------------- placement (RadarHost)

    /** Creates the phone-side device for this module and the scan result it advertises. */
    final void attach(BluetoothAdapter adapter) {
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        scanResult = new ScanResult(device, scanRecord(), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** Stops the radio thread; the module is gone. */
    final void shutdown() {
        shutDown = true;
        stopReports();
        link = null;
        radio.shutdownNow();
    }

    /**
     * The advertising bytes (flags, complete list of 16-bit service UUIDs, manufacturer data,
     * complete local name) parsed by the platform's own ScanRecord parser.
     */
    public ScanRecord scanRecord() {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adStructure(adv, 0x01, new byte[]{0x06});
        int service = (int) (advertisedService.getMostSignificantBits() >>> 32) & 0xFFFF;
        adStructure(adv, 0x03, new byte[]{(byte) service, (byte) (service >>> 8)});
        byte[] data = manufacturerData();
        byte[] manufacturer = new byte[2 + data.length];
        manufacturer[0] = (byte) COMPANY_ID;
        manufacturer[1] = (byte) (COMPANY_ID >>> 8);
        System.arraycopy(data, 0, manufacturer, 2, data.length);
        adStructure(adv, 0xFF, manufacturer);
        adStructure(adv, 0x09, name.getBytes(StandardCharsets.UTF_8));
        try {
            // ScanRecord.parseFromBytes is hidden from apps; the platform calls it on every report.
            return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                    .invoke(null, (Object) adv.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ScanRecord.parseFromBytes", e);
        }
    }

    private static void adStructure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(1 + data.length);
        out.write(type);
        out.write(data, 0, data.length);
    }

    // ---------------------------------------------------------------- GATT server side

    /** The app called connectGatt on this module's device (runs on the app's calling thread). */
    private void onNewGatt(BluetoothGatt gatt) {
        if (shutDown) return;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        shadow.addDiscoverableService(l.dataService);
        shadow.addDiscoverableService(l.otaService);
        shadow.allowCharacteristicNotification(l.notify);
        shadow.allowCharacteristicNotification(l.otaNotify);
        shadow.setGattCallback(l);
        Link old = link;
        if (old != null) old.up = false;
        link = l;
        if (!answersConnection) return;
        schedule(() -> {
            if (link != l || l.closed()) return;
            // Marks the shadow connected and calls the wrapper's onConnectionStateChange(0, CONNECTED).
            l.shadow().notifyConnection(address);
        }, connectDelayMs);
    }

    private void linkUp() {
        parser.clear();
        configMode = false;
        cccValues.clear();
        onConnected();
    }

    private void linkDown() {
        stopReports();
        configMode = false;
        onDisconnected();
    }

    private void onFrame(byte[] payload) {
        commands.add(payload);
        // A frame without payload carries no command: no answer.
        if (payload.length < 2) return;
        onCommand(commandWord(payload), payload);
    }

    private void sendNotification(UUID characteristic, byte[] value) {
        Link l = link;
        // As a peripheral does, nothing is notified on a characteristic whose CCC the app left off.
        if (l == null || !l.up || !notificationEnabled(characteristic)) return;
        byte[] copy = value.clone();
        l.deliver(() -> {
            if (link != l || !l.up) return;
            BluetoothGattCharacteristic c = CHAR_NOTIFY.equals(characteristic) ? l.notify : l.otaNotify;
            // What the platform does on a notification: the value is set, then the callback runs.
            c.setValue(copy);
            l.app.onCharacteristicChanged(l.gatt, c, copy);
        });
    }

    /** Runs {@code task} on the radio thread; after {@link #shutdown} nothing runs (and nothing throws). */
    private ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        if (shutDown) return null;
        try {
            return radio.schedule(guard(task), delayMs, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }

    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        };
    }

    /**
     * One connection: the GATT table the app sees, and the callback Robolectric's ShadowBluetoothGatt
     * calls in place of the app's. Each call is taken in by the module and passed on to the app's
     * callback on the radio thread.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService dataService = new BluetoothGattService(SERVICE_DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattService otaService = new BluetoothGattService(SERVICE_OTA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic write = writable(CHAR_WRITE);
        final BluetoothGattCharacteristic notify = notifying(CHAR_NOTIFY);
        final BluetoothGattCharacteristic otaWrite = writable(CHAR_OTA_WRITE);
        final BluetoothGattCharacteristic otaNotify = notifying(CHAR_OTA_NOTIFY);
        volatile boolean up;
        volatile boolean dropping;
        volatile boolean descriptorPending;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            dataService.addCharacteristic(write);
            dataService.addCharacteristic(notify);
            otaService.addCharacteristic(otaWrite);
            otaService.addCharacteristic(otaNotify);
        }

        ShadowBluetoothGatt shadow() {
            return Shadow.extract(gatt);
        }

        boolean closed() {
            return shadow().isClosed();
        }

        /** Runs {@code call} on the radio thread after the latency, unless the app closed the GATT. */
        void deliver(Runnable call) {
            schedule(() -> {
                if (!closed()) call.run();
            }, latencyMs);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Also reached by gatt.connect() (the app's retry): a silent module stays silent.
                if (!answersConnection || link != this) return;
                up = true;
                schedule(RadarModule.this::linkUp, 0);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (dropping) return;
                boolean wasUp = up;
                up = false;
                if (!wasUp) return;
                schedule(RadarModule.this::linkDown, 0);
            }
            deliver(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            int granted = Math.min(mtu, MAX_MTU);
            deliver(() -> app.onMtuChanged(g, granted, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A phone's BluetoothGatt refuses a descriptor write while the last one is unanswered
            // (writeDescriptor returns false there; the shadow's true is not read by the app): it is
            // not taken in. The next one is taken once the app's callback for this one runs.
            if (descriptorPending) return;
            descriptorPending = true;
            byte[] value = descriptor.getValue() == null ? null : descriptor.getValue().clone();
            if (CCC.equals(descriptor.getUuid()) && value != null) {
                cccValues.put(descriptor.getCharacteristic().getUuid(), value);
            }
            deliver(() -> {
                descriptorPending = false;
                app.onDescriptorWrite(g, descriptor, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!up) return;
            // The app may set the next value right after this call returns: take the bytes now.
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            schedule(() -> {
                if (link != this || !up) return;
                if (CHAR_WRITE.equals(uuid)) {
                    parser.feed(value);
                } else if (CHAR_OTA_WRITE.equals(uuid)) {
                    otaWrites.add(value);
                    onOtaWrite(value);
                }
            }, 0);
            deliver(() -> app.onCharacteristicWrite(g, characteristic, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int ignored, int status) {
            int value = rssi;
            deliver(() -> app.onReadRemoteRssi(g, value, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            deliver(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            deliver(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            deliver(() -> app.onDescriptorRead(g, d, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            deliver(() -> app.onDescriptorRead(g, d, status, value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            deliver(() -> app.onCharacteristicChanged(g, c));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            deliver(() -> app.onCharacteristicChanged(g, c, value));
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            deliver(() -> app.onPhyUpdate(g, txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            deliver(() -> app.onPhyRead(g, txPhy, rxPhy, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            deliver(() -> app.onReliableWriteCompleted(g, status));
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            deliver(() -> app.onConnectionUpdated(g, interval, latency, timeout, status));
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            deliver(() -> app.onServiceChanged(g));
        }
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    @Override
    public String toString() {
        return name + " (" + address + ", " + rssi + " dBm, " + versionMajor + "." + versionMinor + "." + versionPatch + ")";
    }
}
