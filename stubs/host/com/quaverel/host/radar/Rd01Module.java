// Stand-in for an Rd-01 radar module (device): keeps its parameters (max moving/static gate, unmanned
// duration, motion and static sensitivity of gates 0-8), answers the set-sensitivity command 0x64
// from and into that state, and reports a simulated target in F4 F3 F2 F1 ... F8 F7 F6 F5 frames
// (basic, or engineering with per-gate energies). Frames with an empty payload get no answer.
package com.quaverel.host.radar;

/** An Rd-01 module; place it with {@link RadarHost#place}. Reports run while the link is up. */
public class Rd01Module extends RadarModule {
    public static final int CMD_SET_SENSITIVITY = 0x0064;
    public static final int GATES = 9;
    /** Width of one distance gate, in cm. */
    public static final int GATE_CM = 75;

    public final byte[] motionSensitivity = new byte[GATES];
    public final byte[] staticSensitivity = new byte[GATES];
    public volatile int maxMotionGate;
    public volatile int maxStaticGate;
    public volatile int unmannedDuration;

    /** The simulated target: 0 none, 1 moving, 2 still, 3 both; distance in cm. */
    private volatile int targetState = 1;
    private volatile int targetDistanceCm = 150;
    private volatile boolean engineering;

    public Rd01Module(String name, String address, int rssi) {
        super(name, address, rssi, 2, 0, 4, 0);
        defaults();
    }

    /** Factory parameters: all 9 gates in use, 5 s unmanned duration, sensitivity falling with distance. */
    private synchronized void defaults() {
        maxMotionGate = 8;
        maxStaticGate = 8;
        unmannedDuration = 5;
        for (int i = 0; i < GATES; i++) {
            motionSensitivity[i] = (byte) (i < 2 ? 50 : 40 - 2 * i);
            staticSensitivity[i] = (byte) (i < 2 ? 0 : 40 - 2 * i);
        }
    }

    /** Engineering reports carry the energy of every gate; basic ones only state and distance. */
    public Rd01Module engineeringReports(boolean on) {
        engineering = on;
        return this;
    }

    /** Puts the simulated target at {@code distanceCm} in {@code state} (0 none, 1 moving, 2 still, 3 both). */
    public Rd01Module placeTarget(int distanceCm, int state) {
        targetDistanceCm = distanceCm;
        targetState = state;
        return this;
    }

    @Override
    protected void onConnected() {
        startReports(100);
    }

    @Override
    protected void onFactoryReset() {
        defaults();
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        if (command != CMD_SET_SENSITIVITY) {
            super.onCommand(command, payload);
            return;
        }
        // 64 00 | id 0 + gate (u32) | id 1 + motion (u32) | id 2 + static (u32)
        if (payload.length < 20 || u16(payload, 2) != 0 || u16(payload, 8) != 1 || u16(payload, 14) != 2) {
            sendAck(command, 1);
            return;
        }
        int gate = u32(payload, 4);
        int motion = u32(payload, 10);
        int still = u32(payload, 16);
        if (gate < 0 || gate >= GATES || motion < 0 || motion > 100 || still < 0 || still > 100) {
            sendAck(command, 1);
            return;
        }
        synchronized (this) {
            motionSensitivity[gate] = (byte) motion;
            staticSensitivity[gate] = (byte) still;
        }
        sendAck(command, 0);
    }

    /** Energy 0..100 of gate {@code i} for a target at gate {@code at}: highest at its gate, falling off around it. */
    private static int energy(boolean present, int i, int at) {
        return present ? Math.max(3, 100 - 30 * Math.abs(i - at)) : 3;
    }

    @Override
    protected byte[] nextReport() {
        int state = targetState;
        int distance = state == 0 ? 0 : targetDistanceCm;
        boolean moving = state == 1 || state == 3;
        boolean still = state == 2 || state == 3;
        int at = Math.min(distance / GATE_CM, GATES - 1);
        int n = maxMotionGate + 1;
        int m = maxStaticGate + 1;
        // target data: state, moving distance + energy, still distance + energy, detection distance
        byte[] data = new byte[engineering ? 11 + n + m : 9];
        data[0] = (byte) state;
        putU16(data, 1, moving ? distance : 0);
        data[3] = (byte) (moving ? energy(true, at, at) : 0);
        putU16(data, 4, still ? distance : 0);
        data[6] = (byte) (still ? energy(true, at, at) : 0);
        putU16(data, 7, distance);
        if (engineering) {
            data[9] = (byte) maxMotionGate;
            data[10] = (byte) maxStaticGate;
            for (int i = 0; i < n; i++) data[11 + i] = (byte) energy(moving, i, at);
            for (int i = 0; i < m; i++) data[11 + n + i] = (byte) energy(still, i, at);
        }
        // F4 F3 F2 F1 | len | type (1 engineering, 2 basic) | AA | data | 55 | 00 | F8 F7 F6 F5
        int len = data.length + 4;
        byte[] frame = new byte[len + 10];
        frame[0] = (byte) 0xF4;
        frame[1] = (byte) 0xF3;
        frame[2] = (byte) 0xF2;
        frame[3] = (byte) 0xF1;
        putU16(frame, 4, len);
        frame[6] = (byte) (engineering ? 1 : 2);
        frame[7] = (byte) 0xAA;
        System.arraycopy(data, 0, frame, 8, data.length);
        frame[8 + data.length] = 0x55;
        frame[9 + data.length] = 0x00;
        frame[len + 6] = (byte) 0xF8;
        frame[len + 7] = (byte) 0xF7;
        frame[len + 8] = (byte) 0xF6;
        frame[len + 9] = (byte) 0xF5;
        return frame;
    }
}
