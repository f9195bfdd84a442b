package transport;

import app.radar.ble.BleConnection;

/**
 * The command link a reply handler works on: its handler (the reply timeout) and executor (the ack
 * check). Read by UpgradeCallback and ResponseForwarder's default kind; Rd04DataActivity fills one for
 * its reboot command.
 */
public class CommandLink {
    public BleConnection.BleWriteTarget gattHandle;
}
