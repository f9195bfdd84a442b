// Compile-only skeleton: replaced by issue 11 (Rd-03E ranging screens).
package app.radar;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import app.radar.ble.BleConnection;

public final class WaitTimeSetCallback implements BleConnection.ResultCallback {
    public WaitTimeSetCallback(Rd03eRangingParamSettingsActivity activity, int value) {
    }

    @Override
    public void onResult(int code, Object value) {
    }
}
