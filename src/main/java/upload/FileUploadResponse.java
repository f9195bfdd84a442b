/*
 * Continues an upgrade once the upgrade-request result arrives, passing the code and data on
 * together with the firmware source given at construction. The source is kept as an Object and
 * cast back in onLeResponse, so the kind must match the constructor used.
 */
package upload;

import com.quaverel.radarsdk.RadarBLEManager;

import java.io.File;
import java.io.InputStream;

/** Result of the upgrade request: kind 2 goes on with a stream, kind 3 with a file. */
public final class FileUploadResponse implements RadarBLEManager.LeResponse {

    public final RadarBLEManager manager;
    public final RadarBLEManager.UpgradeProgress progress;
    public final Object source;
    public final int kind;

    public FileUploadResponse(RadarBLEManager manager, RadarBLEManager.UpgradeProgress progress, InputStream stream, int kind) {
        this.manager = manager;
        this.progress = progress;
        this.source = stream;
        this.kind = kind;
    }

    public FileUploadResponse(RadarBLEManager manager, RadarBLEManager.UpgradeProgress progress, File file, int kind) {
        this.manager = manager;
        this.progress = progress;
        this.source = file;
        this.kind = kind;
    }

    @Override
    public final void onLeResponse(int code, Object data) {
        switch (kind) {
            // Kind 2 casts the source to InputStream and every other kind casts it to File. A kind
            // that does not match the constructor used throws ClassCastException for a non-null
            // source.
            case 2:
                RadarBLEManager.handleUpgradeStartResult(manager, progress, (InputStream) source, code, data);
                break;
            default:
                RadarBLEManager.runUpgradeOpenCallback(manager, progress, (File) source, code, data);
                break;
        }
    }
}
