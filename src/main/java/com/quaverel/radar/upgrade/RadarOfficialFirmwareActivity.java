/*
 * Lists the official firmware for the model named by the "model" extra and returns the row the
 * user taps. A background thread downloads <model>.json from FIRMWARE_LIST_URL and reads its
 * "firmware" array, while the main handler holds a 20 s FirmwareListTask of kind 1 that fires only
 * if the fetch has not ended by then. The fetch posts either the rows or a failure toast to the
 * main thread. It then always cancels that 20 s task and posts FirmwareListTask kind 2, so kind 2
 * runs after the rows or toast. Closing the screen cancels the timeout and runs kind 0 directly.
 */
package com.quaverel.radar.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.radar.upgrade.FirmwareListTask;
import app.radar.upgrade.ToastShowRunnable;

/**
 * The official firmware of one model ("model"), listed by the update server; a tap returns its
 * "URL", "version" and "MD5".
 */
public class RadarOfficialFirmwareActivity extends BaseActivity {
    /** Firmware lists, on the host of the app's own update URL (VersionCheckTask): <model>.json. */
    public static final String FIRMWARE_LIST_URL = "https://updates.example/network-app/firmware/";

    /**
     * Written by the fetch thread once the request is opened, so it stays null until then.
     */
    public HttpURLConnection connection;
    public View progressView;
    public TimeoutCallback timeoutCallback;
    public Handler handler;
    private FirmwareListTask timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_official_firmware);
        handler = new Handler(Looper.getMainLooper());
        progressView = findViewById(R.id.progressView);
        // A list that does not come in time: the request is dropped, and the read fails.
        timeoutCallback = () -> new FirmwareListTask(this, 0).run();
        timeout = new FirmwareListTask(this, 1);
        // Fires after 20 s unless fetch removes it first in its finally block. Connect and read
        // each allow 15 s, so a slow server can let this fire before the fetch ends.
        handler.postDelayed(timeout, 20000);
        String model = getIntent().getStringExtra("model");
        new Thread(() -> fetch(model), "firmware-list").start();
    }

    private void fetch(String model) {
        try {
            // The model is joined to the URL as it is, so a missing extra requests "null.json".
            connection = (HttpURLConnection) new URL(FIRMWARE_LIST_URL + model + ".json").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status outside 200–299 is thrown as an IOException. For example, 404 / 100 = 4,
            // so it ends in the same toast as a network failure.
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            }
            // The body must be a UTF-8 JSON object holding a "firmware" array; any other shape
            // throws JSONException and shows the toast.
            JSONArray list = new JSONObject(body.toString(StandardCharsets.UTF_8.name())).getJSONArray("firmware");
            handler.post(() -> show(list));
        } catch (IOException | JSONException | RuntimeException e) {
            // RuntimeException is caught as well, so an unexpected failure on this thread also
            // shows the toast and still reaches the finally block.
            handler.post(() -> new ToastShowRunnable(Toast.makeText(this, R.string.radar_firmware_list_fail, Toast.LENGTH_SHORT), 0).run());
        } finally {
            // Runs on both paths. It is posted after the rows or toast, so on the main looper
            // FirmwareListTask kind 2 always runs after them.
            handler.removeCallbacks(timeout);
            handler.post(new FirmwareListTask(this, 2));
        }
    }

    /** One row per firmware version; a tap returns it. */
    private void show(JSONArray list) {
        LinearLayout rows = findViewById(R.id.firmwareList);
        // An empty array shows a single placeholder row, and the loop below adds nothing.
        if (list.length() == 0) {
            TextView none = new TextView(this);
            none.setText(R.string.radar_no_firmware);
            rows.addView(none);
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            TextView row = new TextView(this);
            row.setText(entry.optString("version"));
            row.setPadding(0, 24, 0, 24);
            row.setOnClickListener(v -> {
                // optString gives "" for a missing key, so an entry without "url" or "md5" still
                // returns, with empty strings.
                setResult(Activity.RESULT_OK, new Intent().putExtra("URL", entry.optString("url"))
                        .putExtra("version", entry.optString("version")).putExtra("MD5", entry.optString("md5")));
                finish();
            });
            rows.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        // The 20 s task is cancelled first so it cannot run after the screen is gone. Then kind 0
        // runs directly, the same work timeoutCallback does.
        handler.removeCallbacks(timeout);
        new FirmwareListTask(this, 0).run();
        super.onDestroy();
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
