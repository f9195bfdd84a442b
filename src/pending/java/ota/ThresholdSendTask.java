// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package ota;

import com.quaverel.radar.upgrade.RadarOtaUpgradeProgressActivity;

import java.io.File;

public final class ThresholdSendTask implements Runnable {
    public ThresholdSendTask(int state, int current, int total, RadarOtaUpgradeProgressActivity activity, File file, byte[] header) {
    }

    @Override
    public void run() {
    }
}
