/*
 * Reads the SSIDs from the Wi-Fi service's scan results and shows them in a bottom sheet that
 * onCreate opens over the screen's own layout. Names appear one per line, and the empty-list text
 * is shown when there are none.
 */
package com.quaverel.assistant;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.click.ActionClickListener2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaverel.baselib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi networks the phone sees, in a sheet. */
public class WlanListActivity extends BaseActivity {
    public AppCompatDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wlan_list);
        // One name per scan result, in the order returned, with repeats kept. No scan is started
        // here, so the list is whatever results the service already holds.
        List<String> names = new ArrayList<>();
        for (ScanResult result : ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
            names.add(result.SSID);
        }
        dialog = new BottomSheetDialog(this, R.style.BottomSheetBgNullTheme);
        // Inflated without a parent; the sheet attaches it in setContentView.
        View view = LayoutInflater.from(this).inflate(R.layout.sheet_info, null, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.wlan_list_title);
        ((TextView) view.findViewById(R.id.tvContent)).setText(names.isEmpty() ? getString(R.string.wlan_list_empty) : TextUtils.join("\n", names));
        view.findViewById(R.id.btn).setOnClickListener(new ActionClickListener2(1, this));
        dialog.setContentView(view);
        dialog.show();
    }
}
