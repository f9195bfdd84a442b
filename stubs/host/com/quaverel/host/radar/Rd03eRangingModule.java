// Stand-in for the outside Rd-03E ranging radar module (device): its algorithm parameters (moving and
// inching ranges, unmanned waiting time, noise, clutter suppression, sliding window, AB filter,
// distance calibration), read with 0x73 and written with 0x67..0x72 while in edit mode, put back by
// factory reset, and its report frames AA AA state dL dH 55 55 computed from a simulated person who
// walks (moving) and stops (inching). The app's own command frames for this model carry empty
// payloads, so it answers none of them; the write layouts below follow the read reply's.
package com.quaverel.host.radar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Rd03eRangingModule extends RadarModule {
    public static final int CMD_SET_DISTANCES = 0x67, CMD_SET_NOISE = 0x68, CMD_SET_CLUTTER = 0x69,
            CMD_SET_WINDOW = 0x70, CMD_SET_AB_FILTER = 0x71, CMD_SET_CALIBRATION = 0x72, CMD_READ = 0x73;

    public volatile int maxMoving, minMoving, maxInching, minInching, unmannedWait;
    public final float[] noise = new float[4];
    public volatile int movingClutter, inchingClutter, movingWindow, inchingWindow;
    public final float[] abFilter = new float[4];
    public volatile int calibration;

    /** The simulated person: distance in cm, walking step per report, reports left standing still. */
    private int personCm = 120;
    private int stepCm = 15;
    private int standing;
    /** Set false to hold the person where they are (still reported, standing). */
    public volatile boolean walking = true;
    /** State and distance of the last report sent (-1 before the first). */
    public volatile int reportedState = -1;
    public volatile int reportedCm = -1;

    public Rd03eRangingModule(String name, String address) {
        super(name, address, -55, 1, 1, 2, 0);
        onFactoryReset();
    }

    @Override
    protected void onConnected() {
        startReports(100);
    }

    @Override
    protected void onFactoryReset() {
        maxMoving = 600;
        minMoving = 0;
        maxInching = 600;
        minInching = 0;
        unmannedWait = 10;
        java.util.Arrays.fill(noise, 1.0f);
        movingClutter = 3;
        inchingClutter = 5;
        movingWindow = 6;
        inchingWindow = 10;
        abFilter[0] = 0.4f;
        abFilter[1] = 0.2f;
        abFilter[2] = 0.6f;
        abFilter[3] = 0.3f;
        calibration = 0;
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        if (command < CMD_SET_DISTANCES || command > CMD_READ) {
            super.onCommand(command, payload);
            return;
        }
        if (!configMode) {
            sendAck(command, 1);
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(payload, 2, payload.length - 2).order(ByteOrder.LITTLE_ENDIAN);
        try {
            switch (command) {
                case CMD_READ:
                    sendAck(command, 0, parameters());
                    return;
                case CMD_SET_DISTANCES:
                    maxMoving = in.getShort() & 0xFFFF;
                    minMoving = in.getShort() & 0xFFFF;
                    maxInching = in.getShort() & 0xFFFF;
                    minInching = in.getShort() & 0xFFFF;
                    unmannedWait = in.getShort() & 0xFFFF;
                    break;
                case CMD_SET_NOISE:
                    for (int i = 0; i < 4; i++) noise[i] = in.getFloat();
                    break;
                case CMD_SET_CLUTTER:
                    movingClutter = in.get() & 0xFF;
                    inchingClutter = in.get() & 0xFF;
                    break;
                case CMD_SET_WINDOW:
                    movingWindow = in.get() & 0xFF;
                    inchingWindow = in.get() & 0xFF;
                    break;
                case CMD_SET_AB_FILTER:
                    for (int i = 0; i < 4; i++) abFilter[i] = in.getFloat();
                    break;
                case CMD_SET_CALIBRATION:
                    calibration = in.getInt();
                    // This ack is checked for 14 bytes: the value goes back with it.
                    byte[] value = new byte[4];
                    putU32(value, 0, calibration);
                    sendAck(command, 0, value);
                    return;
                default:
                    break;
            }
            sendAck(command, 0);
        } catch (java.nio.BufferUnderflowException e) {
            sendAck(command, 1);
        }
    }

    /** The whole frame this module answers a read (0x73) with in edit mode, from its current values. */
    public byte[] readReply() {
        byte[] data = parameters();
        byte[] payload = new byte[4 + data.length];
        putU16(payload, 0, CMD_READ | 0x0100);
        System.arraycopy(data, 0, payload, 4, data.length);
        return FrameParser.frame(payload);
    }

    /** The read reply's data (from byte 10 of the frame): 54 bytes, little-endian. */
    private byte[] parameters() {
        ByteBuffer out = ByteBuffer.allocate(54).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) maxMoving).putShort((short) minMoving).putShort((short) maxInching)
                .putShort((short) minInching).putShort((short) unmannedWait);
        for (float f : noise) out.putFloat(f);
        out.put((byte) movingClutter).put((byte) inchingClutter).put((byte) movingWindow).put((byte) inchingWindow);
        for (float f : abFilter) out.putFloat(f);
        out.putInt(calibration);
        return out.array();
    }

    /**
     * The person walks 15 cm per report between 0.5 m and 5 m and stands still for 2 s at each end.
     * Walking inside the moving range is state 1, standing inside the inching range 2, else 0 (none,
     * distance 0).
     */
    @Override
    protected byte[] nextReport() {
        boolean moving = false;
        if (walking && standing > 0) {
            standing--;
        } else if (walking) {
            personCm += stepCm;
            moving = true;
            if (personCm >= 500 || personCm <= 50) {
                stepCm = -stepCm;
                standing = 20;
            }
        }
        int state;
        if (moving) {
            state = personCm >= minMoving && personCm <= maxMoving ? 1 : 0;
        } else {
            state = personCm >= minInching && personCm <= maxInching ? 2 : 0;
        }
        int cm = state == 0 ? 0 : personCm;
        reportedState = state;
        reportedCm = cm;
        return new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) state, (byte) cm, (byte) (cm >>> 8), 0x55, 0x55};
    }
}
