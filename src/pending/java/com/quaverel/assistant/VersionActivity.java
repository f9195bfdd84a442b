// Compile-only skeleton: replaced by issue 8 (Settings side).
package com.quaverel.assistant;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ScheduledExecutorService;

public class VersionActivity extends AppCompatActivity {
    public static int REQUEST_INSTALL;

    public ScheduledExecutorService executor;
    public Handler handler;
    public HttpURLConnection connection;
    public InputStream inputStream;
    public String apkUrl;
    public String latestVersion;
    public String currentVersion;
    public int contentLength;
    public long downloadedLength;
    public TextView tvProgress;
    public TextView tvContent;
    public GradualProgress progress;
    public AppCompatDialog sheetDialog;
    public Binding binding;

    /** The version screen's views the tasks use. */
    public static class Binding {
        public View layoutNewVersion;
        public TextView tvNewVersion;
    }

    public static void closeQuietly(Closeable closeable) {
    }

    public void showError(String message) {
    }

    public void updateProgress() {
    }
}
