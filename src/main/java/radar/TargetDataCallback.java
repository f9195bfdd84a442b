/*
 * Handles a radar result either by decoding tracked targets from a report frame or by showing a
 * command result toast. Mode 0 parses the bytes on the calling thread and posts the target list to
 * the activity's handler inside a RadarTaskRunnable. Other modes post a success or fail toast.
 * Nothing is posted once the activity is destroyed or finishing.
 */
package radar;

import com.quaverel.radar.rd03d.Rd03dDataActivity;

import app.click.RadarTaskRunnable;
import app.radar.ble.BleConnection;

import java.util.ArrayList;

public final class TargetDataCallback implements BleConnection.ResultCallback {

    public final int mode;
    public final Rd03dDataActivity activity;

    public TargetDataCallback(final Rd03dDataActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(final int error, final Object obj) {
        switch (mode) {
            case 0:
                // In mode 0, an error posts nothing at all.
                if (!activity.isDestroyedOrFinishing() && 0 == error) {
                    final byte[] data = (byte[]) obj;
                    ArrayList<RadarTarget> targets = null;
                    // A null or too-short frame still posts, with a null list.
                    if (null != data && data.length >= 4) {
                        targets = new ArrayList<>(3);
                        // Parsing starts after the first four bytes and stops before the last two.
                        int i = 4;
                        // Each target takes 8 bytes; an all-zero block is skipped.
                        // The high bit of each value set means a positive value.
                        while (i < data.length - 2) {
                            int b = 0;
                            for (int j = 0; j < 8; j++) {
                                b |= data[i + j];
                            }
                            if (b != 0) {
                                final RadarTarget target = new RadarTarget();
                                // For example, data[i]=0x0A and data[i+1]=0x80 give x = 10, while
                                // data[i+1]=0x00 with the same low byte gives x = -10.
                                target.x = ((data[i] & 0xff) | ((0x7f & data[i + 1]) << 8));
                                if ((data[i + 1] >>> 7) == 0) {
                                    target.x = -target.x;
                                }
                                target.y = ((data[i + 2] & 0xff) | ((0x7f & data[i + 3]) << 8));
                                if ((data[i + 3] >>> 7) == 0) {
                                    target.y = -target.y;
                                }
                                // Angle from the y axis in degrees: x=100, y=100 gives 45, and y=0
                                // yields 0 instead of dividing by zero.
                                target.angle = target.y == 0 ? 0f : ((float) Math.toDegrees(Math.atan(1.0 * target.x / target.y)));
                                target.speed = ((data[i + 4] & 0xff) | ((0x7f & data[i + 5]) << 8));
                                if ((data[i + 5] >>> 7) == 0) {
                                    target.speed = -target.speed;
                                }
                                // Truncated Euclidean distance, so x=100, y=100 gives 141. Bytes 6
                                // and 7 of each block are not read.
                                target.distance = ((int) (Math.sqrt((target.y * target.y) + (target.x * target.x))));
                                targets.add(target);
                            }
                            i += 8;
                        }
                    }
                    activity.handler.post(new RadarTaskRunnable(7, activity, targets));
                }
                break;
            default:
                if (!activity.isDestroyedOrFinishing()) {
                    if (0 == error) {
                        // Mode 1, which ModeCheckListener uses, shows a success toast without
                        // closing the screen, or a fail toast on error.
                        activity.handler.post(new CommandResultToast(activity, 1));
                    } else {
                        activity.handler.post(new ReconnectToast(activity, 1));
                    }
                }
                break;
        }
    }
}
