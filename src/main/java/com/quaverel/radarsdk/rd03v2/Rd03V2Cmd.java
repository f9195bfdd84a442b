package com.quaverel.radarsdk.rd03v2;

import com.quaverel.radarsdk.RadarBLEManager;

/**
 * Rd-03 V2 command holder bound to the connected manager. gateCount is 8 when the advertised
 * resolution flag is 1 (0.24 m gates), otherwise 16.
 */
public class Rd03V2Cmd {
    private static Rd03V2Cmd sharedCmd;
    public final RadarBLEManager manager;
    public int gateCount;

    public Rd03V2Cmd(RadarBLEManager manager) {
        this.manager = manager;
        this.gateCount = (manager != null && 1 == Rd03V2CmdUtils.getResolutionFlag(manager.getScanRecord())) ? 8 : 16;
    }

    public synchronized static void destroySharedInstance() {
        sharedCmd = null;
    }

    public synchronized static Rd03V2Cmd getSharedInstance() {
        if (sharedCmd == null) {
            sharedCmd = new Rd03V2Cmd(RadarBLEManager.getConnectedManager());
        }
        return sharedCmd;
    }
}
