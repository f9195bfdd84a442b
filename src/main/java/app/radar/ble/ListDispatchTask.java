package app.radar.ble;

import java.util.ArrayList;

/** 派发任务列表，全部派发完成后关闭线程池 */
public final class ListDispatchTask implements Runnable {

    @Override
    public final void run() {
        // Copies the registry values so later changes to it do not affect this dispatch. A null
        // registry passes null.
        ArrayList taskList = BleConnection.TaskRegistry.tasks == null ? null : new ArrayList<>(BleConnection.TaskRegistry.tasks.values());
        BleConnection.executor.execute(new androidx.activity.b_2(7, taskList));
        BleConnection.finishedCount++;
        // 如果全部任务派发完成
        if (BleConnection.finishedCount == BleConnection.totalCount) {
            // Work already submitted still runs after shutdown; later execute calls are rejected.
            BleConnection.executor.shutdown();
        }
    }
}
