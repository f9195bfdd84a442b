package app.nfc.callbacks;

import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.View;

import com.quaverel.nfc.NfcFragment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.appcompat.app.AppCompatDialog;
import app.nfc.registry.UdpClient;
import util.MessageUtils;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {

    public final NfcFragment fragment;

    public final int action;

    public ActionClickListener(NfcFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        NfcFragment fragment = this.fragment;
        switch (action) {
            case 0:
                fragment.showWifiDialog();
                break;

            case 1:
                fragment.bottomSheet.dismiss();
                fragment.checkPermissionsAndService();
                break;

            case 2:
                // Unbind and delete the selected devices
                AppCompatDialog inputDialog = fragment.bottomSheet;
                inputDialog.dismiss();
                ArrayList<String> arrayList = new ArrayList<>(fragment.deviceList.size());
                ArrayList<Device> arrayList2 = new ArrayList<>(fragment.deviceList.size());
                for (Device item : fragment.deviceList) {
                    if (item.selected) {
                        arrayList.add(item.mac);
                        arrayList2.add(item);
                    }
                }
                if (arrayList.size() > 0 && arrayList2.size() > 0) {
                    fragment.deviceList.removeAll(arrayList2);
                    fragment.devices.keySet().removeAll(arrayList);
                    SQLiteOpenHelper helper = fragment.devicesHelper;
                    if (arrayList.size() != 0) {
                        helper.getWritableDatabase().delete("device", new StringBuilder("mac in (").append(new String(new char[arrayList.size() - 1]).replace("\u0000", "?,")).append("?)").toString(), (String[]) arrayList.toArray(new String[0]));
                    }
                    for (Device device : arrayList2) {
                        if (device.bound) {
                            if (fragment.udpClient == null) {
                                try {
                                    fragment.udpClient = new UdpClient();
                                } catch (IOException e) {
                                    Log.e("NfcFragment", "sendData: ", e);
                                }
                            }

                            if (fragment.udpClient != null) {
                                int c = MessageUtils.nextId();
                                UdpClient client = fragment.udpClient;
                                HashMap<String, Object> getUnbindData = new HashMap<>(2);
                                getUnbindData.put("id", c);
                                getUnbindData.put("method", "unbind_device");
                                Log.e("DataUtils", "getUnbindData: " + getUnbindData);
                                byte[] bytes = new JSONObject(getUnbindData)
                                        .toString()
                                        .replace("\\", "")
                                        .getBytes(StandardCharsets.UTF_8);
                                client.send(MessageUtils.encode(bytes,
                                        MessageUtils.key), c, device.mac, new UnbindCallback());
                            }
                        }
                    }
                }
                fragment.onChanged(false);
                break;

            case 3:
                fragment.bottomSheet.dismiss();
                fragment.checkPermissionsAndService();
                break;

            case 4:
                fragment.showWifiDialog();
                break;

            case 5:
                fragment.bottomSheet.dismiss();
                fragment.checkPermissionsAndService();
                break;
            default:
                fragment.showWifiDialog();
        }
    }
}
