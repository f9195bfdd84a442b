package com.quaverel.radarsdk.rd03;

import com.quaverel.radarsdk.RadarBLEManager;

/**
 * Rd-03 command holder bound to the connected manager. gateCount is 8 when the advertised
 * resolution flag is 1 (0.24 m gates), otherwise 16.
 */
public class Rd03Cmd {
    private static Rd03Cmd sharedCmd;
    public final RadarBLEManager manager;
    public int gateCount;

    public Rd03Cmd(RadarBLEManager manager) {
        this.manager = manager;
        this.gateCount = (manager != null && 1 == Rd03CmdUtils.getResolutionFlag(manager.getScanRecord())) ? 8 : 16;
    }

    public synchronized static void destroySharedInstance() {
        sharedCmd = null;
    }

    public synchronized static Rd03Cmd getSharedInstance() {
        if (sharedCmd == null) {
            sharedCmd = new Rd03Cmd(RadarBLEManager.getConnectedManager());
        }
        return sharedCmd;
    }
}
