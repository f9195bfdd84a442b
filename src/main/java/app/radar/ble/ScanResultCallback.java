/*
 * Collects BLE scan hits into the shared map in BleConnection.Scanner, keyed by device address, so
 * a repeated advertisement replaces the earlier entry; devices that advertise no name are ignored.
 * Single and batched results follow the same rules, and hits are dropped once the scan has stopped
 * and the map is null. On a scan failure it stops the scan without the usual result delivery and
 * hands the error code to the listener directly.
 */
package app.radar.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import app.radar.ui.ResponseValidator;

import java.util.List;

public final class ScanResultCallback extends ScanCallback {
    public final BleConnection.Scanner.ScanListener listener;

    public ScanResultCallback(ResponseValidator validator) {
        super();
        this.listener = validator;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> list) {
        for (ScanResult scanResult : list) {
            if (BleConnection.Scanner.scanResults == null) continue;
            ScanRecord rec = scanResult.getScanRecord();
            String name = rec.getDeviceName();
            if (TextUtils.isEmpty(name)) continue;
            BleConnection.Scanner.scanResults.put(scanResult.getDevice().getAddress(), scanResult);
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        BleConnection.Scanner.ScanListener scanListener = this.listener;
        synchronized (BleConnection.Scanner.lock) {
            // stop(false) ensures the listener gets only the error call below, not a result list
            // as well.
            BleConnection.Scanner.stop(false);
        }
        if (scanListener != null) scanListener.finishScan(errorCode, null);
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        if (BleConnection.Scanner.scanResults != null) {
            ScanRecord rec = result.getScanRecord();
            String name = rec.getDeviceName();
            if (!TextUtils.isEmpty(name)) {
                String addr = result.getDevice().getAddress();
                BleConnection.Scanner.scanResults.put(addr, result);
            }
        }
    }
}
