package app.radar.ble;

import androidx.activity.PostedTask;

import java.util.ArrayList;

/** 派发任务列表，全部派发完成后关闭线程池 */
public final class ListDispatchTask implements Runnable {

    @Override
    public final void run() {
        // Copies the registry values so later changes to it do not affect this dispatch. A null
        // registry passes null.
        ArrayList taskList = BleConnection.Scanner.scanResults == null ? null : new ArrayList<>(BleConnection.Scanner.scanResults.values());
        BleConnection.executor.execute(new PostedTask(7, taskList));
        BleConnection.tickCount++;
        // 如果全部任务派发完成
        if (BleConnection.tickCount == BleConnection.maxTicks) {
            // Only the tick scheduler stops here; executor stays up for finishScan at the end of the scan.
            BleConnection.scheduler.shutdown();
        }
    }
}
