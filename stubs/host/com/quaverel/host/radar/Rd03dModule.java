// Stand-in for an Rd-03D radar module (device): advertises as "Rd-03D...", keeps its target mode
// (single 0x80 / multi 0x90) and a set of simulated targets, reports them every 100 ms as
// AA FF 03 00 | 3 x (x, y, speed, 0: 16-bit, bit 15 set = positive) | 55 CC, and acks enable /
// close configuration, the two mode commands and reboot from its state (the mode and reboot
// commands only while configuration is enabled; enabling it is refused while configLocked).
package com.quaverel.host.radar;

import java.util.ArrayList;
import java.util.List;

public class Rd03dModule extends RadarModule {
    public static final int CMD_SINGLE_TARGET = 0x0080;
    public static final int CMD_MULTI_TARGET = 0x0090;
    /** Target slots in one report. */
    public static final int SLOTS = 3;

    /** One simulated target: position in mm (x to the right, y away from the module), speed in cm/s. */
    public static final class Target {
        public final int x;
        public final int y;
        public final int speed;

        public Target(int x, int y, int speed) {
            this.x = x;
            this.y = y;
            this.speed = speed;
        }
    }

    /** The module's target mode: CMD_SINGLE_TARGET or CMD_MULTI_TARGET (it starts in multi). */
    public volatile int mode = CMD_MULTI_TARGET;
    /** While set, the module refuses to enable configuration (ack status 1). */
    public volatile boolean configLocked;
    private volatile List<Target> targets = new ArrayList<>();

    public Rd03dModule(String name, String address) {
        super(name, address, -62, 1, 0, 3, 0);
    }

    /** The targets in front of the module from now on. */
    public Rd03dModule setTargets(Target... list) {
        targets = new ArrayList<>(List.of(list));
        return this;
    }

    @Override
    protected void onConnected() {
        startReports(100);
    }

    @Override
    protected void onCommand(int command, byte[] payload) {
        switch (command) {
            case CMD_ENABLE_CONFIG:
                if (configLocked) {
                    sendAck(command, 1);
                } else {
                    super.onCommand(command, payload);
                }
                break;
            case CMD_SINGLE_TARGET:
            case CMD_MULTI_TARGET:
                if (configMode) mode = command;
                sendAck(command, configMode ? 0 : 1);
                break;
            case CMD_REBOOT:
                if (configMode) {
                    mode = CMD_MULTI_TARGET;
                    super.onCommand(command, payload);
                } else {
                    sendAck(command, 1);
                }
                break;
            default:
                super.onCommand(command, payload);
        }
    }

    @Override
    protected byte[] nextReport() {
        List<Target> now = targets;
        // Single-target mode reports only the first target.
        int count = Math.min(mode == CMD_SINGLE_TARGET ? 1 : SLOTS, now.size());
        byte[] frame = new byte[4 + SLOTS * 8 + 2];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0xFF;
        frame[2] = 0x03;
        for (int i = 0; i < count; i++) {
            Target t = now.get(i);
            int at = 4 + i * 8;
            putU16(frame, at, signed(t.x));
            putU16(frame, at + 2, signed(t.y));
            putU16(frame, at + 4, signed(t.speed));
        }
        frame[frame.length - 2] = 0x55;
        frame[frame.length - 1] = (byte) 0xCC;
        return frame;
    }

    /** Magnitude in bits 0-14, bit 15 set for a positive value. */
    private static int signed(int v) {
        return v >= 0 ? (v & 0x7FFF) | 0x8000 : (-v) & 0x7FFF;
    }
}
