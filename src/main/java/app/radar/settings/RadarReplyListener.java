/*
 * Result callback for Rd03DataActivity commands, selected by mode; every mode stops early once the
 * activity is destroyed or finishing. Mode 0 stores a ParsedFrame sample and refreshes the screen.
 * Otherwise it sends enableNotifyChecked with a RadarDataListener in mode 3 when chartsReady is
 * set. Mode 1 parses the raw reply into an Rd03Report for RadarTaskRunnable. Other modes show
 * success by closing the activity, or show a failure toast.
 */
package app.radar.settings;

import androidx.activity.RadarCommands;

import app.radar.ble.BleConnection;
import app.click.RadarTaskRunnable;
import com.quaverel.radar.rd03.Rd03DataActivity;

public final class RadarReplyListener implements BleConnection.ResultCallback {

    public final int mode;

    public final Rd03DataActivity activity;

    public RadarReplyListener(Rd03DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(int state, Object data) {
        switch (mode) {
            case 0: {
                Rd03DataActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing()) {
                    if (0 == state && data instanceof ParsedFrame) {
                        $this.sample = (ParsedFrame) data;
                        $this.uiHandler.post(new RadarActivityTask($this, 2));
                    } else {
                        if ($this.chartsReady)
                            $this.dataModel.enableNotifyChecked(new RadarDataListener($this, 3));
                    }
                    // The flag is cleared after every reply, so a further failure sends nothing
                    // unless chartsReady is set again.
                    $this.chartsReady = false;//取消数据主动应答标记
                }
                break;
            }
            case 1: {
                Rd03DataActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing()) {
                    if (0 == state) {
                        final byte[] response = (byte[]) data;
                        Rd03Report params = null;
                        // With eight gates the reply is read as text; otherwise it is read as a
                        // binary frame. A reply that is too short (under 3 or under 10 bytes)
                        // leaves params null, and null is still posted.
                        if (8 == RadarCommands.rd03GateCount) {
                            if (response != null && response.length >= 3) {
                                params = new Rd03Report();
                                String text = new String(response).trim();
                                if (text.startsWith("")) {
                                    params.mode = 1;
                                    if (text.indexOf(':') > 5) {
                                        params.index = Integer.parseInt(
                                                text.substring(text.indexOf(':') + 1).trim());
                                    }
                                } else {
                                    params.mode = 0;
                                }
                            }
                        } else if (response != null && response.length >= 10) {
                            int head = 4;
                            // Bytes 4 and 5 form a little-endian length, byte 6 is a signed
                            // acknowledgement code, and bytes 7 and 8 form a little-endian data
                            // code, which leaves head at 9.
                            int PKG_LEN = (response[head++] & 0xFF) | (response[head++] & 0xFF) << 8;
                            int ACK_CODE = response[head++];
                            int DATA_CODE = (response[head++] & 0xFF) | (response[head++] & 0xFF) << 8;
                            // The declared length must cover the three code bytes and fit inside
                            // the buffer, which holds that length plus six bytes. For example,
                            // PKG_LEN 7 needs 13 bytes and gives (7-3)/2 = 2 values.
                            if (PKG_LEN >= 3 && PKG_LEN + 6 <= response.length) {
                                params = new Rd03Report();
                                params.mode = (byte) ACK_CODE;
                                params.index = DATA_CODE;
                                float dp;
                                float[] vv = new float[(PKG_LEN - 3) / 2];//单字节命令码和双字节的状态码
                                // Pairs are read from byte 9 through byte PKG_LEN+5, so PKG_LEN 7
                                // reads bytes 9–12 as two little-endian pairs. Each pair becomes
                                // 10·log10(pair), so 100 gives 20 and 0 gives negative infinity.
                                int src = head, end = PKG_LEN + 6 - 1, k = 0;
                                while (src < end) {//两个字节为单位
                                    int v13 = response[src++] & 0xFF;
                                    int v11 = response[src++] & 0xFF;
                                    int pack = v13 | (v11 << 8);
                                    dp = (float) (10 * Math.log10(pack));
                                    vv[k++] = dp;
                                }
                                params.values = vv;
                            }
                        }
                        $this.uiHandler.post(new RadarTaskRunnable(5, $this, params));
                    }
                }
                break;
            }
            default: {
                Rd03DataActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing()) {
                    if (0 == state) {
                        $this.uiHandler.post(new RadarActivityTask($this, 3));
                    } else {
                        $this.uiHandler.post(new RadarToastTask($this, 1));
                    }
                }
            }
        }
    }
}
