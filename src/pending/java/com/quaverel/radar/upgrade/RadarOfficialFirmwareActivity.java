// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package com.quaverel.radar.upgrade;

import android.view.View;

import com.quaverel.baselib.BaseActivity;

import java.net.HttpURLConnection;

public class RadarOfficialFirmwareActivity extends BaseActivity {
    public HttpURLConnection connection;
    public View progressView;
    public TimeoutCallback timeoutCallback;

    public interface TimeoutCallback {
        void onTimeout();
    }
}
