package transport;

import app.radar.ble.BleConnection;

/**
 * The command link a reply handler works on: its handler (the reply timeout) and executor (the ack
 * check). Read by UpgradeCallback and ResponseForwarder's default kind; nothing in the tree creates one.
 */
public class TimeoutCallback {
    public BleConnection.BleWriteTarget gattHandle;
}
