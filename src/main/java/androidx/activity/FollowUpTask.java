package androidx.activity;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcScanCallback;
import com.quaverel.radar.RadarFragment;
import com.quaverel.radar.rd03egesture.Rd03eGestureDataActivity;

import app.radar.ble.BleConnection;
import app.radar.ble2.RadarBleSession;
import app.radar.ui.RangeFourTextWatcher;
import app.radar.ui.RangeThreeTextWatcher;
import app.radar.ui.RangeTwoTextWatcher;

/** Small follow-up tasks posted to a handler or an executor, chosen by kind. */
public final class FollowUpTask implements Runnable {

    public final int kind;
    public final Object target;

    public FollowUpTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
                // A device was added: the empty placeholder goes away.
                ((NfcScanCallback) target).fragment.emptyView.setVisibility(View.GONE);
                return;
            case 8: {
                // The scan has finished.
                RadarFragment radarFragment = (RadarFragment) target;
                radarFragment.searchText.setText(R.string.radar_search_finish);
                radarFragment.cancelText.setText(R.string.radar_search_again);
                radarFragment.progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            case 9: {
                // The ack of an OTA resend arrived: wake the sender waiting for it.
                BleConnection connection = (BleConnection) target;
                synchronized (connection.otaLock) {
                    connection.otaLock.notify();
                }
                return;
            }
            case 10:
                // A reply nobody waits for: end the command.
                ((RadarBleSession) target).stopCommand();
                return;
            case 11:
                Toast.makeText((Context) target, R.string.radar_command_send_fail, Toast.LENGTH_SHORT).show();
                return;
            case 13: {
                // Range 2 stayed below its left neighbour for a second: refused, the stored value comes back.
                Rd03eGestureDataActivity gesture = ((RangeTwoTextWatcher) target).activity;
                Toast.makeText(gesture, R.string.radar_input_must_be_greater_than_left, Toast.LENGTH_SHORT).show();
                gesture.binding.rangeTwo.setText(String.valueOf(gesture.lightOnRange2));
                return;
            }
            case 14: {
                // Range 3 stayed below its left neighbour for a second: refused, the stored value comes back.
                Rd03eGestureDataActivity gesture = ((RangeThreeTextWatcher) target).activity;
                Toast.makeText(gesture, R.string.radar_input_must_be_greater_than_left, Toast.LENGTH_SHORT).show();
                gesture.binding.rangeThree.setText(String.valueOf(gesture.lightOnRange3));
                return;
            }
            case 15: {
                // Range 4 stayed below its left neighbour for a second: refused, the stored value comes back.
                Rd03eGestureDataActivity gesture = ((RangeFourTextWatcher) target).activity;
                Toast.makeText(gesture, R.string.radar_input_must_be_greater_than_left, Toast.LENGTH_SHORT).show();
                gesture.binding.rangeFour.setText(String.valueOf(gesture.lightOnRange4));
                return;
            }
            default:
                return;
        }
    }
}
