// Compile-only skeleton: replaced by issue 5 (Rd-03D, Rd-03E gesture and Rd-04 screens).
package transport;

import app.radar.ble.BleConnection;

public class TimeoutCallback {
    public BleConnection.BleWriteTarget gattHandle;
}
