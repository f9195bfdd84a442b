/*
 * Result callback that turns a reply state into UI work on Rd03DataActivity, where state 0 means
 * success. Every mode ignores the result once the activity is destroyed or finishing. Modes 0, 1
 * and 3 upward store a ParsedFrame reply as the activity's sample and post a RadarActivityTask.
 * Mode 2 rebinds the device listener and opens the settings screen. Only modes 1 and 2 post a
 * failure toast.
 */
package app.radar.settings;

import app.radar.ble.BleConnection;
import com.quaverel.radar.rd03.Rd03DataActivity;

/**
 * 响应数据监听器
 * <p/>
 */
public final class RadarDataListener implements BleConnection.ResultCallback {

    public final int mode;
    public final Rd03DataActivity activity;

    public RadarDataListener(Rd03DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResult(int state, Object data) {
        switch (mode) {
            case 0: {
                Rd03DataActivity $this = this.activity;
                // A success whose data is not a ParsedFrame is ignored, and the previous sample
                // stays in place.
                if (!$this.isDestroyedOrFinishing() && 0 == state) {
                    if (data instanceof ParsedFrame) {
                        $this.sample = (ParsedFrame) data;
                        $this.uiHandler.post(new RadarActivityTask($this, 0));
                    }
                }
                break;
            }
            case 1: {
                Rd03DataActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing()) {
                    if (0 == state && data instanceof ParsedFrame) {
                        $this.sample = (ParsedFrame) data;
                        $this.uiHandler.post(new RadarActivityTask($this, 4));
                    } else {
                        $this.uiHandler.post(new RadarToastTask($this, 2));
                    }
                }
                break;
            }
            case 2: {
                Rd03DataActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing()) {
                    if (0 == state) {
                        // The flag is set and the listener re-added before the settings task is
                        // posted, so both are already in place when RadarActivityTask mode 1 runs.
                        $this.pendingReconnect = true;//设置延时重新绑定标志位
                        $this.device.addListener($this);//重新绑定数据服务
                        $this.uiHandler.post(new RadarActivityTask($this, 1));
                    } else {
                        $this.uiHandler.post(new RadarToastTask($this, 0));
                    }
                }
                break;
            }
            default: {
                Rd03DataActivity $this = this.activity;
                if (!$this.isDestroyedOrFinishing() && 0 == state) {
                    if (data instanceof ParsedFrame) {
                        $this.sample = (ParsedFrame) data;
                        $this.uiHandler.post(new RadarActivityTask($this, 5));
                    }
                }
            }
        }
    }
}
