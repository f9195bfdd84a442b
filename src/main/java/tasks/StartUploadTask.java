package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/** Starts the firmware check once the file is sent: kind 0 after a file, kind 1 after a stream. */
public final class StartUploadTask implements Runnable {

    public final RadarBLEManager manager;
    public final RadarBLEManager.UpgradeProgress progress;
    public final int kind;

    public StartUploadTask(RadarBLEManager manager, RadarBLEManager.UpgradeProgress progress, int kind) {
        this.manager = manager;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                RadarBLEManager.runFirmwareCheck(manager, progress);
                break;
            default:
                RadarBLEManager.checkFirmwareBeforeUpgrade(manager, progress);
                break;
        }
    }
}
