/*
 * Handles two clicks, chosen by mode. Mode 0 opens the batch OTA upgrade screen from a radar
 * fragment with a copy of its current scan results. Any other mode reads a number from a dialog's
 * text field and writes it as a parameter command over BLE. That write path uses the settings
 * activity's connection and its client's write target and handler. It then posts a TimeoutTask 3 s
 * later and replaces the GATT manager's data listener with a NotifyResponseCallback, both holding
 * the same ParamSettingCallback.
 */
package app.radar.ui;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.RadarCommands;

import com.quaverel.assistant.R;
import com.quaverel.radar.RadarFragment;
import com.quaverel.radar.rd03.Rd03ParamSettingsActivity;
import com.quaverel.radar.upgrade.RadarOtaBatchUpgradeActivity;

import java.util.ArrayList;
import java.util.List;

import app.radar.ble.BleConnection;
import app.radar.ble.TimeoutTask;
import app.radar.settings.NotifyResponseCallback;
import app.radar.settings.RadarBleClient;
import app.radar.ble2.ParamSettingCallback;

public final class RadarActionClickListener implements View.OnClickListener {

    /**
     * owner and extra are cast per mode in onClick: mode 0 needs a RadarFragment and a Context,
     * others an Rd03ParamSettingsActivity and an EditText. A mismatch throws ClassCastException.
     */
    public final int mode;
    public final Object owner;
    public final Object extra;

    public RadarActionClickListener(int i, Object owner, Object extra) {
        this.mode = i;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                RadarFragment fragment = (RadarFragment) owner;

                Context context = (Context) extra;
                List<ScanResult> scanResults = fragment.scanResults;
                // With null or empty scan results the click does nothing, so the upgrade screen is
                // not opened with an empty list.
                if (scanResults != null && scanResults.size() != 0) {
                    Intent intent = new Intent(context, RadarOtaBatchUpgradeActivity.class);
                    // ScanResult is Parcelable only: the list goes as Parcelables.
                    intent.putParcelableArrayListExtra("data", new ArrayList<>(fragment.scanResults));
                    fragment.startActivity(intent);
                    return;
                }
                return;
            }
            default: {
                Rd03ParamSettingsActivity activity = (Rd03ParamSettingsActivity) owner;
                EditText editText = (EditText) extra;
                // The input dialog is dismissed first, so it closes even when no connection exists
                // or the link is down and nothing is sent.
                activity.inputDialog.dismiss();
                if (activity.connection != null) {
                    BleConnection connection = activity.connection;
                    if (connection != null) {
                        // A disconnected link only shows a reconnect toast; the value is not sent.
                        if (connection.isDisconnected()) {
                            Toast.makeText(activity, R.string.radar_le_reconnected_msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int sensitivity = 0;
                        String text = editText.getText().toString();
                        // An empty field sends 0. Text that is not a whole number makes
                        // Integer.parseInt throw NumberFormatException.
                        if (!TextUtils.isEmpty(text)) {
                            sensitivity = Integer.parseInt(text);
                        }
                        RadarBleClient bleClient = activity.bleClient;
                        ParamSettingCallback callBack = new ParamSettingCallback(sensitivity, 1, activity);
                        // Without a GATT connection nothing is written and no timeout is posted.
                        if (bleClient.writeTarget.gatt != null) {
                            // Only the low 16 bits of the value go out, low byte first. For
                            // example, 300 becomes {44, 1, 0, 0}, and anything above 65535 loses
                            // its upper bits.
                            TimeoutTask timeOut = new TimeoutTask(3, callBack);
                            // Value sent low byte first
                            byte[] bytes = RadarCommands.rd03SetParamCmd(new byte[]{(byte) (sensitivity & 255), (byte) ((sensitivity >>> 8) & 255), 0, 0}, 4);
                            bleClient.writeTarget.characteristic.setValue(bytes);
                            BleConnection.BleWriteTarget writeTarget = bleClient.writeTarget;
                            writeTarget.gatt.writeCharacteristic(writeTarget.characteristic);
                            bleClient.writeTarget.handler.postDelayed(timeOut, 3000L);
                            // The listener and the timeout above share both timeOut and callBack.
                            bleClient.gattManager.dataListener = new NotifyResponseCallback(bleClient, timeOut, callBack, 1);
                        }
                    }
                }
                return;
            }
        }
    }
}
