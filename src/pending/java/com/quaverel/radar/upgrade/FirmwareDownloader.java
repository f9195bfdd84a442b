// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package com.quaverel.radar.upgrade;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ScheduledExecutorService;

public class FirmwareDownloader {
    public volatile boolean timedOut;
    public volatile boolean cancelled;
    public ScheduledExecutorService executor;
    public HttpURLConnection connection;
    public InputStream inputStream;

    public static boolean verifyFile(File file, String md5) {
        return false;
    }

    public static void closeQuietly(Closeable closeable) {
    }

    public interface DownloadListener {
        void onProgress(int state, int total, int current);
    }
}
