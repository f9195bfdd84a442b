package com.quaverel.assistant;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.click.ActionClickListener2;
import app.click.DismissClickListener;
import app.click.DownloadProgressTask;
import app.click.VersionCheckTask;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaverel.baselib.BaseActivity;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Version: checks the update server for a newer app, downloads its APK and hands it to the installer. */
public class VersionActivity extends BaseActivity {
    public static int REQUEST_INSTALL = 1001;

    public ScheduledExecutorService executor;
    public Handler handler;
    public volatile HttpURLConnection connection;
    public InputStream inputStream;
    public volatile String apkUrl;
    public volatile String latestVersion;
    public String currentVersion;
    public volatile int contentLength;
    public volatile long downloadedLength;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        binding = new Binding();
        binding.layoutNewVersion = findViewById(R.id.layoutNewVersion);
        binding.tvNewVersion = findViewById(R.id.tvNewVersion);
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            currentVersion = "";
        }
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.version_current, currentVersion));
        findViewById(R.id.btnDownload).setOnClickListener(new ActionClickListener2(0, this));
        handler = new Handler(Looper.getMainLooper());
        // Two threads: the download runs on one while the 1 s progress ticker runs on the other.
        executor = Executors.newScheduledThreadPool(2);
        executor.execute(new VersionCheckTask(this, 0));
    }

    @Override
    protected void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do: the stream is given up either way
            }
        }
    }

    /** The error sheet: what went wrong, and a button that closes it. */
    public void showError(String message) {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
        sheetDialog = new BottomSheetDialog(this, R.style.BottomSheetBgNullTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.sheet_info, null, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.version_error_title);
        ((TextView) view.findViewById(R.id.tvContent)).setText(message);
        view.findViewById(R.id.btn).setOnClickListener(new DismissClickListener(this, 0));
        sheetDialog.setContentView(view);
        sheetDialog.show();
    }

    /** Called from the download threads: shows the downloaded share of the content on the main thread. */
    public void updateProgress() {
        if (contentLength > 0) {
            handler.post(new DownloadProgressTask(this, (int) (downloadedLength * 100 / contentLength), 1));
        }
    }
}
