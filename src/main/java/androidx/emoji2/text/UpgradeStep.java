/*
 * Binds one RadarBLEManager to an input and a callback, and on run forwards them to one of the
 * manager's static upgrade steps by kind. Kind 4 sends an InputStream, kind 5 parses a
 * request-upgrade ack, and kind 6 sends a File; input and callback are cast to whatever type that
 * step takes.
 */
package androidx.emoji2.text;

import com.quaverel.radarsdk.RadarBLEManager;

import java.io.File;
import java.io.InputStream;

/** The upgrade steps of RadarBLEManager, chosen by kind. */
public final class UpgradeStep implements Runnable {

    private final RadarBLEManager manager;
    private final Object input;
    private final Object callback;
    private final int kind;

    public UpgradeStep(RadarBLEManager manager, Object input, Object callback, int kind) {
        this.manager = manager;
        this.input = input;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kinds 4, 5 and 6 do anything; any other value returns without calling the manager.
        switch (kind) {
            case 4:
                // upgrade entered: send the firmware stream
                RadarBLEManager.sendFileStream(manager, (InputStream) input, (RadarBLEManager.UpgradeProgress) callback);
                return;
            case 5:
                RadarBLEManager.handleRequestUpgradeAck(manager, (byte[]) input, (RadarBLEManager.LeResponse) callback);
                return;
            case 6:
                // upgrade entered: open the firmware file and send it
                RadarBLEManager.sendFile(manager, (File) input, (RadarBLEManager.UpgradeProgress) callback);
                return;
            default:
                return;
        }
    }
}
