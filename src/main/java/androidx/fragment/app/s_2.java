package androidx.fragment.app;

import com.quaverel.radarsdk.RadarBLEManager;

import java.util.concurrent.Executor;

/** App code that the obfuscator merged under a library name: hands an OTA reply to its parser. */
public final class s_2 {

    private s_2() {
    }

    /** Kind 1: firmware-version reply; kind 0: send-file (firmware check) reply. */
    public static void t(final byte[] reply, final RadarBLEManager.LeResponse callback, final int kind, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (kind == 1) {
                    RadarBLEManager.handleFirmwareVersionAck(reply, callback);
                } else {
                    RadarBLEManager.handleOtaSendFileAck(reply, callback);
                }
            }
        });
    }
}
