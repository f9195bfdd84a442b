// Stand-in for an Rd-04 radar module (device): advertises as "Rd-04...", accepts a connection and, while
// connected, sends report frames AA AA state dL dH 55 55 computed from a simulated target that walks to
// and fro between 0.8 m and 4 m (state 1, moving). It answers the reboot frame (word 0x00B0) with the ack
// the app checks (0x01B0, status 0) and then drops the link as a rebooting module does (RadarModule).
package com.quaverel.host.radar;

public class Rd04Module extends RadarModule {
    private int targetCm = 80;
    private int stepCm = 10;
    /** Distance of the last report sent (-1 before the first). */
    public volatile int reportedCm = -1;
    /** Reboots done (each one drops the link). */
    public volatile int reboots;

    public Rd04Module(String name, String address) {
        super(name, address, -66, 1, 0, 0, 0);
    }

    @Override
    protected void onConnected() {
        startReports(100);
    }

    @Override
    protected void onReboot() {
        reboots++;
        super.onReboot();
    }

    @Override
    protected byte[] nextReport() {
        targetCm += stepCm;
        if (targetCm >= 400 || targetCm <= 80) {
            stepCm = -stepCm;
        }
        reportedCm = targetCm;
        return new byte[]{(byte) 0xAA, (byte) 0xAA, 1, (byte) targetCm, (byte) (targetCm >>> 8), 0x55, 0x55};
    }
}
