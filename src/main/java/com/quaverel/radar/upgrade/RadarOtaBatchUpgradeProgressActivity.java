/*
 * Gets the firmware, then upgrades each module from the "leList" extra in turn. An "http" url is
 * downloaded by FirmwareDownloader, with RadarConnectionCallback kind 6 as its listener. Any other
 * url is read as a Uri whose CRC-16 is computed on the executor before DeferredAction runs.
 * startUpgrade connects each module and sends the firmware, and waits on lock until a main-thread
 * call to release or a notify from the OTA callbacks wakes it, or the timeout passes. Results go
 * into upgraded or failed, and finishUpgrade shows them. The fields lock, retry, retries, current,
 * upgradeAborted and controller are shared by the worker and main threads.
 */
package com.quaverel.radar.upgrade;

import android.bluetooth.le.ScanResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.RadarCmdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.click.ActivityCallbackDispatcher;
import app.nfc.callbacks.DeferredAction;
import app.radar.ble.BleConnection;
import app.radar.ui.RadarConnectionCallback;
import app.radar.upgrade.BatchSectionAdapter;
import app.radar.upgrade.ProgressStateRunnable;
import app.radar.upgrade.ProgressUiRunnable;
import app.radar.upgrade.SectionHeaderDecoration;

/**
 * Batch upgrade ("leList", "url", "VERSION", "MD5"): gets the firmware (download or picked file),
 * then connects and upgrades each module in turn, and lists which were upgraded and which failed.
 */
public class RadarOtaBatchUpgradeProgressActivity extends BaseActivity {
    /** Automatic reconnects of a module before the user is asked (retry / cancel). */
    public static int RETRY_LIMIT = 2;
    /** Longest wait for one module's upgrade to end (state 6 or -1). */
    static final long UPGRADE_TIMEOUT_MS = 180000;

    public Views binding;
    public Handler handler;
    public ExecutorService executor;
    /**
     * On the download path it is set together with firmwareSource to the same cache file. On the
     * Uri path neither is set.
     */
    public File firmwareFile;
    public File firmwareSource;
    /**
     * The worker waits on this monitor. Both sending and posting the retry prompt happen while
     * holding it, so a wake-up from the main thread cannot come before the wait starts and be
     * lost.
     */
    public final Object lock = new Object();
    /**
     * Cleared before each send. If it is true when the wait ends, the module is filed under failed
     * even though the wait ended in time.
     */
    public volatile boolean upgradeAborted;
    public TimeoutCallback timeoutCallback;

    private final TransferController controller = new TransferController();
    private ArrayList<ScanResult> devices = new ArrayList<>();
    private final ArrayList<String> upgraded = new ArrayList<>();
    private final ArrayList<String> failed = new ArrayList<>();
    /**
     * Written by the worker and read by stopCurrentUpgrade on the main thread, hence volatile. It
     * is null between modules.
     */
    private volatile BleConnection current;
    /**
     * Counts the automatic reconnects of the current module. It is reset for each module and by
     * the retry button.
     */
    private int retries;
    private boolean retry;
    private FirmwareDownloader downloader;
    final BatchSectionAdapter adapter = new BatchSectionAdapter();
    SectionHeaderDecoration decoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_ota_batch_upgrade_progress);
        binding = new Views(getWindow().getDecorView());
        handler = new Handler(Looper.getMainLooper());
        // A single thread, so the CRC of a picked file is computed off the main thread.
        executor = Executors.newSingleThreadExecutor();
        ArrayList<ScanResult> list = getIntent().getParcelableArrayListExtra("leList");
        if (list != null) devices = list;
        RecyclerView results = (RecyclerView) binding.layoutResultList;
        results.setLayoutManager(new LinearLayoutManager(RecyclerView.VERTICAL));
        results.setAdapter(adapter);
        decoration = new SectionHeaderDecoration(this);
        results.addItemDecoration(decoration);
        // Resetting retries gives the module another RETRY_LIMIT automatic reconnects before the
        // prompt shows again.
        binding.retryButton.setOnClickListener(v -> {
            retries = 0;
            new ProgressStateRunnable(this, 0).run();
            new ProgressUiRunnable(this, 3).run();
        });
        // release(false) wakes the worker with retry false. Its connect loop breaks, the module
        // goes to failed, and the next module starts.
        binding.cancelButton.setOnClickListener(v -> {
            new ProgressUiRunnable(this, 4).run();
            new ProgressStateRunnable(this, 2).run();
            release(false);
        });
        timeoutCallback = this::stopCurrentUpgrade;
        String url = getIntent().getStringExtra("url");
        byte[] header = RadarOtaUpgradeProgressActivity.versionHeader(getIntent().getStringExtra("VERSION"));
        // Only a url starting with "http" is downloaded. Any other value is parsed as a content
        // Uri, and the download row is hidden.
        if (url != null && url.startsWith("http")) {
            firmwareFile = firmwareSource = new File(getCacheDir(), "batch-firmware.bin");
            downloader = new FirmwareDownloader();
            downloader.download(url, getIntent().getStringExtra("MD5"), firmwareFile, new RadarConnectionCallback(6, this, header));
        } else {
            binding.layoutDownload.setVisibility(View.GONE);
            Uri uri = Uri.parse(url);
            executor.execute(() -> {
                int crc;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    // On any read failure, finishUpgrade runs with nothing upgraded. Its loop then
                    // adds every module's name to the failed section.
                    crc = RadarCmdUtils.crc16CcittFalseFile(in);
                } catch (IOException | RuntimeException e) {
                    handler.post(this::finishUpgrade);
                    return;
                }
                new DeferredAction(this, header, crc, uri).run();
            });
        }
    }

    /** Worker thread: each module in turn is connected (with retries) and upgraded from the Uri or the file. */
    public void startUpgrade(byte first, byte second, byte third, int crc, Uri uri, File file) {
        // Modules are handled one at a time, in list order. The single lock and the single current
        // field depend on that.
        for (ScanResult device : devices) {
            String name = device.getScanRecord().getDeviceName();
            handler.post(() -> showModule(name));
            BleConnection connection = null;
            retries = 0;
            // stopped is tested first, so once the screen is closing no new connect is tried.
            // connection stays null and the module is filed under failed.
            while (!controller.stopped && (connection = connect(device)) == null) {
                // Connect failed: handleRetry (on the main thread) reconnects or asks the user.
                synchronized (lock) {
                    // Cleared before each prompt, so a true left from an earlier retry cannot skip
                    // the user's choice. The prompt is posted while holding lock, so handleRetry's
                    // release blocks until the zero-timeout wait below has begun.
                    retry = false;
                    handler.post(new ProgressUiRunnable(this, 2));
                    waitLock(0);
                }
                // false comes from cancel or onDestroy (release(false)), and ends the retries for
                // this module.
                if (!retry) break;
            }
            if (connection == null) {
                failed.add(name);
                continue;
            }
            handler.post(new ProgressStateRunnable(this, 1));
            // Published before sending so stopCurrentUpgrade can drop this link while the worker
            // waits.
            current = connection;
            upgradeAborted = false;
            boolean ended;
            try (InputStream stream = uri != null ? getContentResolver().openInputStream(uri) : new FileInputStream(file)) {
                // sendOta runs while holding lock, so a notify from its callback waits until this
                // thread is in waitLock.
                synchronized (lock) {
                    long start = SystemClock.uptimeMillis();
                    connection.sendOta(first, second, third, crc, stream, new ActivityCallbackDispatcher(1, this));
                    waitLock(UPGRADE_TIMEOUT_MS);
                    // Time decides whether the wait ended early. For example, a wake-up after 40 s
                    // gives 40000 < 180000, so ended is true. No wake-up leaves 180000 or more
                    // elapsed, so ended is false.
                    ended = SystemClock.uptimeMillis() - start < UPGRADE_TIMEOUT_MS;
                }
            } catch (IOException | RuntimeException e) {
                upgradeAborted = true;
                ended = true;
            }
            // A timed-out module also gets ProgressStateRunnable kind 3. The next line files a
            // module as upgraded only if it ended in time and was not aborted; otherwise it is
            // filed as failed.
            if (!ended) handler.post(new ProgressStateRunnable(this, 3));
            (ended && !upgradeAborted ? upgraded : failed).add(name);
            // Cleared before disconnecting so stopCurrentUpgrade no longer reaches a link that is
            // being closed.
            current = null;
            connection.disconnectSafe();
        }
        // Posted after the last module even if the loop was stopped, so the result list is always
        // shown.
        handler.post(this::finishUpgrade);
    }

    /** The module now upgraded: its name as the title, its send and verify rows fresh, no results yet. */
    private void showModule(String name) {
        setTitle(name);
        binding.layoutSendStart.setVisibility(View.GONE);
        binding.tvSendState.setText(R.string.radar_send_firmware);
        binding.pbSend.setVisibility(View.VISIBLE);
        binding.ivSendResult.setVisibility(View.GONE);
        binding.layoutSendProgress.setVisibility(View.GONE);
        binding.layoutVerify.setVisibility(View.GONE);
        binding.tvVerifyState.setText(R.string.radar_prepare_verification);
        binding.pbVerify.setVisibility(View.VISIBLE);
        binding.ivVerifyResult.setVisibility(View.GONE);
        binding.layoutResult.setVisibility(View.GONE);
        binding.layoutResultList.setVisibility(View.GONE);
    }

    /** Connects to one module; null when the link did not come up. */
    private BleConnection connect(ScanResult device) {
        handler.post(new ProgressUiRunnable(this, 1));
        BleConnection connection = new BleConnection();
        // An array so the callback lambda can write it. It starts at -1, so no callback within 15
        // s counts as a failure. Only result 2 returns the connection.
        int[] code = {-1};
        CountDownLatch done = new CountDownLatch(1);
        connection.connect(this, device, null, (result, message) -> {
            code[0] = result;
            done.countDown();
        });
        try {
            // A timeout return is not checked; code[0] then still holds -1.
            done.await(15, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (code[0] == 2) return connection;
        // A link that did not reach result 2 is closed before null is returned.
        connection.disconnectSafe();
        return null;
    }

    /**
     * Must be called while holding lock, since Object.wait requires the monitor. A value of 0
     * waits until notified. An interrupt sets the flag again and returns at once.
     */
    private void waitLock(long ms) {
        try {
            lock.wait(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void release(boolean again) {
        // retry is set under the same monitor the worker reads it under, and notify wakes the one
        // waiting worker.
        synchronized (lock) {
            retry = again;
            lock.notify();
        }
    }

    /** The module being upgraded is dropped. */
    public void stopCurrentUpgrade() {
        // A local copy, so a concurrent write of null cannot land between the check and the call.
        BleConnection connection = current;
        if (connection != null) connection.disconnectSafe();
    }

    /** The results: upgraded modules, and failed ones (every module not upgraded). */
    public void finishUpgrade() {
        // Starts from failed, then adds each module that is in neither list. For example, with A,
        // B and C, where upgraded is [A] and failed is [], the result is [B, C]. Names are
        // compared as strings, so two modules with the same name are listed once.
        ArrayList<String> notUpgraded = new ArrayList<>(failed);
        for (ScanResult device : devices) {
            String name = device.getScanRecord().getDeviceName();
            if (!upgraded.contains(name) && !notUpgraded.contains(name)) notUpgraded.add(name);
        }
        // Only the sections that hold modules, each with its own title: the decoration titles row 0 with the first.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<ArrayList<String>> sections = new ArrayList<>();
        // Succeeded comes before failed, and titles and sections stay the same length, one title
        // for each section.
        if (!upgraded.isEmpty()) {
            titles.add(getString(R.string.radar_upgrade_succeeded));
            sections.add(new ArrayList<>(upgraded));
        }
        if (!notUpgraded.isEmpty()) {
            titles.add(getString(R.string.radar_upgrade_failed));
            sections.add(notUpgraded);
        }
        SectionHeaderDecoration.updateSections(decoration, adapter, titles, sections);
        adapter.notifyDataSetChanged();
        binding.layoutResult.setVisibility(View.VISIBLE);
        binding.layoutResultList.setVisibility(View.VISIBLE);
        binding.tvResultTitle.setText(R.string.radar_succeed_upgrade_list);
        // The check icon shows only when no module is left out of upgraded.
        binding.ivResultIcon.setImageResource(notUpgraded.isEmpty() ? R.drawable.radar_check_circle_ic_24 : R.drawable.radar_error_ic_24);
    }

    /** A module that did not connect: reconnect up to RETRY_LIMIT times, then ask (retry / cancel). */
    public void handleRetry() {
        // With RETRY_LIMIT 2, the first and second failures each reconnect at once. The third
        // shows the failure view and buttons, while the worker keeps waiting on lock until retry
        // or cancel.
        if (retries < RETRY_LIMIT) {
            retries++;
            release(true);
            return;
        }
        binding.failureView.setVisibility(View.VISIBLE);
        binding.retryButton.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.VISIBLE);
    }

    public TransferController getTransferController() {
        return controller;
    }

    @Override
    protected void onDestroy() {
        // stopped is set before the worker is woken, so its connect loop ends. Each module not yet
        // tried is then filed under failed without a connect.
        controller.setStopped(true);
        release(false);
        // Drops the link in use, and shutdownNow interrupts a CRC task still running on the
        // executor.
        stopCurrentUpgrade();
        if (downloader != null) downloader.cancel();
        executor.shutdownNow();
        super.onDestroy();
    }

    public interface TimeoutCallback {
        void onTimeout();
    }

    /** Stopped: the modules not yet upgraded are skipped. */
    public static final class TransferController {
        /**
         * Written on the main thread and read by the worker, hence volatile.
         */
        volatile boolean stopped;

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }
    }

    /**
     * Every view is looked up once from the decor view, so an id missing from the layout leaves
     * its field null.
     */
    public static final class Views {
        public ProgressBar pbDownload;
        public ProgressBar pbSend;
        public ProgressBar pbVerify;
        public ImageView ivDownloadResult;
        public ImageView ivSendResult;
        public ImageView ivVerifyResult;
        public ImageView ivResultIcon;
        public TextView tvDownloadState;
        public TextView tvDownloadProgress;
        public TextView tvSendState;
        public TextView tvSendProgress;
        public TextView tvVerifyState;
        public TextView tvResultTitle;
        public View layoutDownload;
        public View layoutSendStart;
        public View layoutSendProgress;
        public View layoutVerify;
        public View layoutResult;
        public View layoutResultList;
        public View failureView;
        public View retryButton;
        public View cancelButton;
        public TextView statusTitle;
        public ProgressBar statusProgress;
        public ImageView statusIcon;
        public ImageView stepOneIcon;
        public View stepOneDivider;
        public TextView stepTwoTitle;
        public TextView progressPercent;
        public View stepTwoContainer;
        public ImageView stepTwoIcon;
        public View stepTwoDivider;
        public View stepThreeContainer;
        public ImageView stepThreeIcon;
        public TextView stepThreeTitle;
        public View stepThreeDivider;
        public ImageView stepFourIcon;

        Views(View root) {
            pbDownload = root.findViewById(R.id.pbDownload);
            pbSend = root.findViewById(R.id.pbSend);
            pbVerify = root.findViewById(R.id.pbVerify);
            ivDownloadResult = root.findViewById(R.id.ivDownloadResult);
            ivSendResult = root.findViewById(R.id.ivSendResult);
            ivVerifyResult = root.findViewById(R.id.ivVerifyResult);
            ivResultIcon = root.findViewById(R.id.ivResultIcon);
            tvDownloadState = root.findViewById(R.id.tvDownloadState);
            tvDownloadProgress = root.findViewById(R.id.tvDownloadProgress);
            tvSendState = root.findViewById(R.id.tvSendState);
            tvSendProgress = root.findViewById(R.id.tvSendProgress);
            tvVerifyState = root.findViewById(R.id.tvVerifyState);
            tvResultTitle = root.findViewById(R.id.tvResultTitle);
            layoutDownload = root.findViewById(R.id.layoutDownload);
            layoutSendStart = root.findViewById(R.id.layoutSendStart);
            layoutSendProgress = root.findViewById(R.id.layoutSendProgress);
            layoutVerify = root.findViewById(R.id.layoutVerify);
            layoutResult = root.findViewById(R.id.layoutResult);
            layoutResultList = root.findViewById(R.id.layoutResultList);
            failureView = root.findViewById(R.id.failureView);
            retryButton = root.findViewById(R.id.retryButton);
            cancelButton = root.findViewById(R.id.cancelButton);
            statusTitle = root.findViewById(R.id.statusTitle);
            statusProgress = root.findViewById(R.id.statusProgress);
            statusIcon = root.findViewById(R.id.statusIcon);
            stepOneIcon = root.findViewById(R.id.stepOneIcon);
            stepOneDivider = root.findViewById(R.id.stepOneDivider);
            stepTwoTitle = root.findViewById(R.id.stepTwoTitle);
            progressPercent = root.findViewById(R.id.progressPercent);
            stepTwoContainer = root.findViewById(R.id.stepTwoContainer);
            stepTwoIcon = root.findViewById(R.id.stepTwoIcon);
            stepTwoDivider = root.findViewById(R.id.stepTwoDivider);
            stepThreeContainer = root.findViewById(R.id.stepThreeContainer);
            stepThreeIcon = root.findViewById(R.id.stepThreeIcon);
            stepThreeTitle = root.findViewById(R.id.stepThreeTitle);
            stepThreeDivider = root.findViewById(R.id.stepThreeDivider);
            stepFourIcon = root.findViewById(R.id.stepFourIcon);
        }
    }
}
