package androidx.fragment.app;

import com.quaverel.radarsdk.RadarBLEManager;

import java.util.concurrent.Executor;

/** Hands an OTA reply to its parser on the given executor. */
public final class OtaReplyParser {

    private OtaReplyParser() {
    }

    /** Kind 1: firmware-version reply; kind 0: send-file (firmware check) reply. */
    public static void post(final byte[] reply, final RadarBLEManager.LeResponse callback, final int kind, Executor executor) {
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
