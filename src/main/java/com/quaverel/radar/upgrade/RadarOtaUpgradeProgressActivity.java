/*
 * Runs the firmware upgrade screen for the connected module. onCreate picks the source from the
 * "url" extra: a value starting with "http" is downloaded by FirmwareDownloader into the cache
 * file "firmware.bin", checked against the "md5" extra and handed on to an UpgradeCallback; any
 * other value is parsed as a content Uri and sent at once. sendFirmware opens its Source twice:
 * once to compute the CRC-16 and once for the stream given to sendOta. A Source must therefore be
 * reopenable from the start. finishUpgrade shows the failed state, and onDestroy cancels a
 * download still running.
 */
package com.quaverel.radar.upgrade;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaverel.assistant.R;
import com.quaverel.baselib.BaseActivity;
import com.quaverel.radarsdk.RadarCmdUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.click.ActionClickListener2;
import app.radar.ble.BleConnection;
import app.radar.ble.UpgradeCallback;
import app.radar.ui.RadarConnectionCallback;

/**
 * Upgrade of the connected module: downloads a remote "url" (MD5 "md5") or opens the picked file,
 * then sends it (send, verify and result views), and the finish button closes the upgrade screens.
 */
public class RadarOtaUpgradeProgressActivity extends BaseActivity {
    public Views binding;
    public Handler handler;
    public BleConnection connection;
    private FirmwareDownloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_ota_upgrade_progress);
        // The view lookups must follow setContentView, or every field of Views would be null.
        binding = new Views(getWindow().getDecorView());
        handler = new Handler(Looper.getMainLooper());
        connection = BleConnection.activeInstance;
        binding.layoutFinish.setOnClickListener(new ActionClickListener2(7, this));
        // The field is typed as a plain View, so this cast requires the view with that id to be a
        // TextView.
        if (connection != null) ((TextView) binding.layoutResultList).setText(connection.getDeviceName());
        String url = getIntent().getStringExtra("url");
        // The header is computed once and used by both paths; for example, "1.2.3" gives {1, 2,
        // 3}.
        byte[] header = versionHeader(getIntent().getStringExtra("version"));
        if (url != null && url.startsWith("http")) {
            File file = new File(getCacheDir(), "firmware.bin");
            downloader = new FirmwareDownloader();
            downloader.download(url, getIntent().getStringExtra("md5"), file, new UpgradeCallback(this, file, header));
        } else {
            // A picked file has no download step, so its row is hidden and the screen starts at
            // sending.
            binding.layoutDownload.setVisibility(View.GONE);
            Uri uri = Uri.parse(url);
            // The lambda opens a new stream from the Uri on each call, which gives sendFirmware
            // the two independent opens it needs.
            sendFirmware(header, () -> getContentResolver().openInputStream(uri));
        }
    }

    /** Sends the firmware to the module: its CRC-16 first, then the stream itself. */
    public void sendFirmware(byte[] header, Source source) {
        try {
            // The first pass reads the whole stream only to compute the CRC, and
            // try-with-resources closes it before anything is sent.
            int crc;
            try (InputStream in = source.open()) {
                crc = RadarCmdUtils.crc16CcittFalseFile(in);
            }
            // The link is checked after the CRC pass, so a connection lost while the file was
            // being read ends in the failed view instead of a send.
            if (connection == null || connection.isDisconnected()) {
                finishUpgrade();
                return;
            }
            // This second stream starts again from the first byte. It is not closed here; it is
            // passed to both sendOta and the callback.
            InputStream stream = source.open();
            connection.sendOta(header[0], header[1], header[2], crc, stream, new RadarConnectionCallback(0, this, stream));
        } catch (IOException | RuntimeException e) {
            finishUpgrade();
        }
    }

    /** The upgrade ended without success: the failed result and the finish button. */
    public void finishUpgrade() {
        // These are view calls, so Android requires that they run on the main thread; callers on
        // other threads go through handler.
        binding.layoutResult.setVisibility(View.VISIBLE);
        binding.tvResultTitle.setText(R.string.radar_upgrade_failed);
        binding.ivResultIcon.setImageResource(R.drawable.radar_error_ic_24);
        binding.layoutFinish.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops a download still in progress when the screen is destroyed, including after a back
        // press in mid-download.
        if (downloader != null) downloader.cancel();
        super.onDestroy();
    }

    /** The request-upgrade bytes for a firmware version "major.minor.patch" (zeros when unknown). */
    public static byte[] versionHeader(String version) {
        byte[] header = new byte[3];
        // A null version gives no parts, so the header stays {0, 0, 0}.
        String[] parts = version == null ? new String[0] : version.split("\\.");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                // Each part is cast to a byte and wraps: "300" becomes 44. A part that is not a
                // number stays 0, so "2.x.5" gives {2, 0, 5}, and "1.2" gives {1, 2, 0}.
                header[i] = (byte) Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return header;
    }

    /** Opens the firmware (again) from its file or Uri. */
    public interface Source {
        /**
         * Each call must return a new stream positioned at the first byte, because sendFirmware
         * reads the firmware twice.
         */
        InputStream open() throws IOException;
    }

    /**
     * Holds each view looked up once from the decor view, so later updates do no further
     * findViewById calls.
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
        public View layoutFinish;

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
            layoutFinish = root.findViewById(R.id.layoutFinish);
        }
    }
}
