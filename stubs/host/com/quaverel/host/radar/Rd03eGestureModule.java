// Stand-in for an Rd-03E gesture radar module (device): advertises as "Rd-03E-Gesture...", and while
// connected reports its simulated gesture every 100 ms as AA | value (16-bit little-endian) |
// status | 55, where status is 1 while a hand is in front of the module and 0 otherwise.
package com.quaverel.host.radar;

public class Rd03eGestureModule extends RadarModule {
    /** The simulated gesture: the value the module measures, and whether a hand is there. */
    public volatile int value;
    public volatile boolean handPresent;

    public Rd03eGestureModule(String name, String address) {
        super(name, address, -60, 1, 1, 0, 0);
    }

    /** A hand held in front of the module, measured as {@code value}. */
    public Rd03eGestureModule gesture(int value) {
        this.value = value;
        this.handPresent = true;
        return this;
    }

    @Override
    protected void onConnected() {
        startReports(100);
    }

    @Override
    protected byte[] nextReport() {
        int v = handPresent ? value : 0;
        return new byte[]{(byte) 0xAA, (byte) v, (byte) (v >>> 8), (byte) (handPresent ? 1 : 0), 0x55};
    }
}
