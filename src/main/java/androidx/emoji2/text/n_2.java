package androidx.emoji2.text;

import com.quaverel.radarsdk.RadarBLEManager;

import java.io.File;
import java.io.InputStream;

/** App code that the obfuscator merged under a library name: the upgrade steps of RadarBLEManager. */
public final class n_2 implements Runnable {

    private final RadarBLEManager manager;
    private final Object a;
    private final Object b;
    private final int kind;

    public n_2(RadarBLEManager manager, Object a, Object b, int kind) {
        this.manager = manager;
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                // upgrade entered: send the firmware stream
                RadarBLEManager.sendFileStream(manager, (InputStream) a, (RadarBLEManager.UpgradeProgress) b);
                return;
            case 5:
                RadarBLEManager.handleRequestUpgradeAck(manager, (byte[]) a, (RadarBLEManager.LeResponse) b);
                return;
            case 6:
                // upgrade entered: open the firmware file and send it
                RadarBLEManager.sendFile(manager, (File) a, (RadarBLEManager.UpgradeProgress) b);
                return;
            default:
                return;
        }
    }
}
