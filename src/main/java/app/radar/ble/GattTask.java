/*
 * Starts one GATT operation on the given connection when run: kind 0 begins service discovery and
 * any other kind requests a 247-byte MTU. The outcome arrives later through the connection's
 * BluetoothGattCallback, and the started-or-not boolean is ignored.
 */
package app.radar.ble;

import android.bluetooth.BluetoothGatt;

/** 发现服务或请求 MTU 的异步任务 */
public final class GattTask implements Runnable {

    public final BluetoothGatt gatt;
    public final int kind;

    public GattTask(BluetoothGatt gatt, int kind){
        this.kind = kind;
        this.gatt = gatt;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                gatt.discoverServices();
                break;
            default:
                gatt.requestMtu(247);
        }
    }
}
