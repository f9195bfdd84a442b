/*
 * Click handler for Rd03DataActivity. Both modes need a device, and both show the reconnect
 * message instead of sending when the device reports it is disconnected. Mode 0 also needs a
 * sample and sends the command with a RadarDataListener in mode 2. Any other mode wraps a
 * RadarReplyListener in mode 2 inside a RadarConnectionCallback before sending.
 */
package app.radar.settings;

import android.view.View;
import android.widget.Toast;

import app.radar.ui.RadarConnectionCallback;
import com.quaverel.assistant.R;
import com.quaverel.radar.rd03.Rd03DataActivity;

public final class RadarClickListener implements View.OnClickListener {

    public final int mode;
    public final Rd03DataActivity activity;

    public RadarClickListener(Rd03DataActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Rd03DataActivity __this = this.activity;
                // Without a device or a sample the click does nothing, and no message is shown
                // either.
                if (null != __this.device && null != __this.sample) {
                    if (__this.device.isDisconnected()) {
                        Toast.makeText(__this,
                                R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        __this.dataModel.enableNotifyWithCallback(new RadarDataListener(__this, 2));
                    }
                }
                break;
            default:
                Rd03DataActivity $this = this.activity;
                if (null != $this.device) {
                    if ($this.device.isDisconnected()) {
                        Toast.makeText($this,
                                R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        RadarBleClient dataModel = $this.dataModel;
                        RadarReplyListener listener = new RadarReplyListener($this, 2);
                        // Checking the GATT here skips building the wrapper when nothing could be
                        // written.
                        if (dataModel.writeTarget.gatt != null) {
                            dataModel.enableNotifyWithCallback(new RadarConnectionCallback(3, dataModel, listener));
                        }
                    }
                }
        }
    }
}
