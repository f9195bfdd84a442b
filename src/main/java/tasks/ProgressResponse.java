/*
 * Adapts one LeResponse to the manager's upgrade steps. The kind fixed at construction picks which
 * static handler receives the code and data, along with the manager and the progress listener of
 * the running upgrade.
 */
package tasks;

import com.quaverel.radarsdk.RadarBLEManager;

/**
 * Step results of an upgrade: kind 1 stream sent, kind 2 file sent, kind 0 and 3 the firmware
 * check.
 */
public final class ProgressResponse implements RadarBLEManager.LeResponse {

    public final RadarBLEManager manager;
    public final RadarBLEManager.UpgradeProgress progress;
    public final int kind;

    public ProgressResponse(RadarBLEManager manager, RadarBLEManager.UpgradeProgress progress, int kind) {
        this.manager = manager;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void onLeResponse(int code, Object data) {
        switch (kind) {
            case 0:
                RadarBLEManager.handleVerifyOutcome(manager, progress, code, data);
                break;
            case 1:
                RadarBLEManager.handleEnterUpgradeResult(manager, progress, code, data);
                break;
            case 2:
                RadarBLEManager.handleUpgradeStepResult(manager, progress, code, data);
                break;
            // Kind 3, and any other value not listed, reaches the final firmware-check handler.
            default:
                RadarBLEManager.handleVerifyOutcomeFinal(manager, progress, code, data);
                break;
        }
    }
}
