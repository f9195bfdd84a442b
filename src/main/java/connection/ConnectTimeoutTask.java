/*
 * Runnable kept for one pending connect attempt. Running it passes the stored manager and the
 * caller's result holder to RadarBLEManager.handleConnectTimeout, which decides what the timeout
 * does.
 */
package connection;

import com.quaverel.radarsdk.LeResult;
import com.quaverel.radarsdk.RadarBLEManager;

/** 连接超时任务: the connect attempt took longer than the caller's timeout. */
public final class ConnectTimeoutTask implements Runnable {

    public final RadarBLEManager manager;
    public final int kind;
    public final LeResult result;

    public ConnectTimeoutTask(RadarBLEManager manager, int kind, LeResult result) {
        this.manager = manager;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        RadarBLEManager.handleConnectTimeout(manager, result);
    }
}
