package results;

import com.quaverel.radarsdk.LeResult;
import com.quaverel.radarsdk.RadarBLEManager;

/** Delivers a connection result code to the caller on the handler's thread. */
public final class ResultPostTask implements Runnable {

    public final int code;
    public final int kind;
    public final LeResult result;

    public ResultPostTask(int code, int kind, LeResult result) {
        this.code = code;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        RadarBLEManager.postCloseResult(result, code);
    }
}
