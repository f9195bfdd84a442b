// Stand-in for the outside Rd-03L radar module (device): its parameter state (farthest and nearest
// gate, unmanned delay, status and distance report frequencies, response speed, trigger/maintain
// thresholds and SNR per gate), read with 0x71/0x73/0x75 and written with 0x70/0x72/0x74 while in
// edit mode, and its report frames F4 F3 F2 F1 | len | state | distance cm | F8 F7 F6 F5 computed
// from a simulated person walking back and forth in front of it.
package com.quaverel.host.radar;

public class Rd03lModule extends RadarModule {
    /** Parameter ids of the general set (0x70/0x71). */
    public static final int ID_MAX_GATE = 0x05, ID_MIN_GATE = 0x0A, ID_DELAY = 0x06, ID_STATUS_HZ = 0x02,
            ID_DISTANCE_HZ = 0x0C, ID_SPEED = 0x0B;

    public volatile int maxGate = 8;
    public volatile int minGate = 0;
    public volatile int delay = 30;
    /** Report frequencies in tenths of a hertz. */
    public volatile int statusHz10 = 40;
    public volatile int distanceHz10 = 40;
    public volatile int speed = 0x05;
    /** Ids 0..7 are the trigger values of gates 0..7, ids 8..15 the maintain values. */
    public final int[] thresholds = {60, 50, 40, 35, 30, 30, 25, 25, 50, 40, 35, 30, 25, 25, 20, 20};
    public final int[] snr = {15, 14, 13, 12, 11, 10, 10, 10, 12, 11, 10, 9, 8, 8, 7, 7};

    /** The simulated person: distance in cm and walking direction. */
    private int personCm = 150;
    private int stepCm = 10;
    /** The distance of the last report sent, in cm (0 when nobody is in range). */
    public volatile int reportedCm = -1;

    public Rd03lModule(String name, String address) {
        super(name, address, -62, 1, 0, 3, 0);
        // An answer takes a couple of connection events (a phone's usual interval: 30-50 ms).
        latencyMs = 50;
    }

    /** Farthest and nearest gate in metres, as the module's 0.7 m gates give them. */
    public float maxMetres() {
        return maxGate * 0.7f;
    }

    @Override
    protected void onConnected() {
        startReports(1000L * 10 / Math.max(1, distanceHz10));
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        switch (command) {
            case 0x71:
            case 0x73:
            case 0x75: {
                int count = (payload.length - 2) / 2;
                byte[] data = new byte[4 * count];
                for (int i = 0; i < count; i++) {
                    putU32(data, 4 * i, read(command, u16(payload, 2 + 2 * i)));
                }
                sendAck(command, configMode ? 0 : 1, configMode ? data : new byte[0]);
                break;
            }
            case 0x70:
            case 0x72:
            case 0x74:
                if (configMode) {
                    for (int at = 2; at + 6 <= payload.length; at += 6) {
                        write(command, u16(payload, at), u32(payload, at + 2));
                    }
                }
                sendAck(command, configMode ? 0 : 1);
                break;
            default:
                super.onCommand(command, payload);
        }
    }

    private int read(int command, int id) {
        if (command == 0x73) return thresholds[id & 15];
        if (command == 0x75) return snr[id & 15];
        switch (id) {
            case ID_MAX_GATE: return maxGate;
            case ID_MIN_GATE: return minGate;
            case ID_DELAY: return delay;
            case ID_STATUS_HZ: return statusHz10;
            case ID_DISTANCE_HZ: return distanceHz10;
            case ID_SPEED: return speed;
            default: return 0;
        }
    }

    private void write(int command, int id, int value) {
        if (command == 0x72) {
            thresholds[id & 15] = value;
        } else if (command == 0x74) {
            snr[id & 15] = value;
        } else if (id == ID_MAX_GATE) {
            maxGate = value;
        } else if (id == ID_MIN_GATE) {
            minGate = value;
        } else if (id == ID_DELAY) {
            delay = value;
        } else if (id == ID_STATUS_HZ) {
            statusHz10 = value;
        } else if (id == ID_DISTANCE_HZ) {
            distanceHz10 = value;
            if (isConnected()) startReports(1000L * 10 / Math.max(1, value));
        } else if (id == ID_SPEED) {
            speed = value;
        }
    }

    /** The person walks 10 cm per report between 0.5 m and 4 m; in range of the gates: moving (2), else none (0). */
    @Override
    protected byte[] nextReport() {
        personCm += stepCm;
        if (personCm >= 400 || personCm <= 50) stepCm = -stepCm;
        boolean inRange = personCm >= minGate * 70 && personCm <= maxGate * 70;
        int cm = inRange ? personCm : 0;
        reportedCm = cm;
        return new byte[]{(byte) 0xF4, (byte) 0xF3, (byte) 0xF2, (byte) 0xF1, 3, 0, (byte) (inRange ? 2 : 0),
                (byte) cm, (byte) (cm >>> 8), (byte) 0xF8, (byte) 0xF7, (byte) 0xF6, (byte) 0xF5};
    }
}
