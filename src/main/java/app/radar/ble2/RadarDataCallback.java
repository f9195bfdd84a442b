/*
 * Receives command results for the data screen and turns them into UI work posted to the
 * activity's handler. Each mode first drops results once the activity is destroyed or finishing.
 * Mode 0 stores loaded parameters, mode 1 parses a raw frame into a RadarFrame for DispatchTask,
 * and modes 2 and 3 choose between a success step and a failure toast. The parser keeps every
 * index it reads inside the array by checking the declared length against the bytes actually
 * received.
 */
package app.radar.ble2;

import com.quaverel.radarsdk.rd01.Rd01Params;
import app.radar.ble.BleConnection;
import app.radar.model.DispatchTask;
import com.quaverel.radar.rd01.Rd01DataActivity;

public final class RadarDataCallback implements BleConnection.ResultCallback {
    public final int mode;
    public final Rd01DataActivity activity;

    public RadarDataCallback(Rd01DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object obj) {
        switch (mode) {
            case 0:
                // A code-0 result that is not an Rd01Params is ignored, and nothing is shown.
                if (!activity.isDestroyedOrFinishing() && code == 0 && obj instanceof Rd01Params) {
                    activity.radarParams = (Rd01Params) obj;
                    activity.handler.post(new RadarUiTask(activity, 4));
                }
                return;
            case 1:
                if (!activity.isDestroyedOrFinishing() && code == 0) {
                    // obj must be a byte array or null here. parse returns null for a short or
                    // inconsistent frame, and that null is passed on to DispatchTask as it is.
                    activity.handler.post(new DispatchTask(10, activity, parse((byte[]) obj)));
                }
                return;
            case 2:
                if (activity.isDestroyedOrFinishing()) return;
                if (code == 0) {
                    // The flag is set, and the activity is taken off the connection's listeners,
                    // before the settings screen is opened.
                    activity.settingsOpened = true;
                    activity.bleConnection.removeListener(activity);
                    activity.handler.post(new RadarUiTask(activity, 1));
                } else {
                    activity.handler.post(new RadarToastTask(activity, 1));
                }
                return;
            default:
                if (activity.isDestroyedOrFinishing()) return;
                if (code == 0) {
                    // Success here ends in RadarUiTask mode 2, which shows the success toast and
                    // finishes the activity.
                    activity.handler.post(new RadarUiTask(activity, 2));
                } else {
                    activity.handler.post(new RadarToastTask(activity, 2));
                }
                return;
        }
    }

    /**
     * Frame layout as read here: bytes 4–5 hold a little-endian length, byte 6 holds the type, and
     * the body starts at byte 8 and runs for that length minus 4 bytes. The byte five from the end
     * must be 0.
     */
    private RadarFrame parse(byte[] bytes) {
        // 没有读取到有效的数据
        if (bytes == null || bytes.length < 9 || bytes[bytes.length - 5] != 0) {
            return null;
        }
        // 内部数据减4
        int l = bytes[4] & 0xFF | (bytes[5] & 0xFF) << 8;
        // Worked example: bytes[4]=0x11 and bytes[5]=0x00 give l=17, so the body is 13 bytes and
        // the frame must be at least 21 bytes long to pass.
        if (l - 4 < 9 || l - 4 > bytes.length - 8) {
            return null;
        }
        byte[] data = new byte[l - 4];
        System.arraycopy(bytes, 8, data, 0, data.length);
        RadarFrame frame = new RadarFrame();
        frame.status = data[0];
        // [1, 6] 是无用参数
        frame.value = (data[7] & 0xFF) | (data[8] & 0xFF) << 8;
        frame.type = bytes[6];
        // 数据帧，单独解析
        if (frame.type == 0x01) {
            if (data.length < 11) {
                return null;
            }
            // Each length byte stores one less than its field's size. For example, data[9]=0 and
            // data[10]=0 give one payload byte and one extra byte, which needs a body of at least
            // 13 bytes.
            int distanceInfLen = (data[9] & 0xFF) + 1;
            int distanceNumLen = (data[10] & 0xFF) + 1;
            if (11 + distanceInfLen + distanceNumLen > data.length) {
                return null;
            }
            // 扩展字节
            frame.payload = new byte[distanceInfLen];
            System.arraycopy(data, 11, frame.payload, 0, distanceInfLen);
            // 扩展的数值
            frame.extra = new byte[distanceNumLen];
            System.arraycopy(data, 11 + distanceInfLen, frame.extra, 0, distanceNumLen);
        }
        return frame;
    }
}
