package com.quaverel.radar.upgrade;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.radar.FileDownloadTask;

/** Downloads one firmware file to a local file and checks its MD5. */
public class FirmwareDownloader {
    public volatile boolean timedOut;
    public volatile boolean cancelled;
    /** Runs the download and its 120 s watchdog (two threads: the watchdog must run while the download reads). */
    public ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    public HttpURLConnection connection;
    public InputStream inputStream;

    /** Downloads url into file off the main thread; the listener gets 1 (progress), 0 (done) or an error code. */
    public void download(String url, String md5, File file, DownloadListener listener) {
        executor.execute(new FileDownloadTask(this, url, md5, file, listener, 1));
    }

    /** Stops a running download without a report, and the executor. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        executor.shutdownNow();
    }

    /** True when the file's MD5 (hex) equals md5, in either case. */
    public static boolean verifyFile(File file, String md5) {
        if (md5 == null) return false;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public interface DownloadListener {
        void onProgress(int state, int total, int current);
    }
}
