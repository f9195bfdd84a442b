/*
 * Runnable that, for any mode, hands its client to RadarBleClient.disableNotify, which drops the
 * data listener and writes the command without awaiting a reply.
 */
package app.radar.settings;

public final class ClearNotifyRunnable implements Runnable {

    public final int mode;
    public final RadarBleClient client;

    public ClearNotifyRunnable(RadarBleClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                RadarBleClient.disableNotify(this.client);
            }
        }
    }
}
