// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package com.quaverel.radar.upgrade;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaverel.baselib.BaseActivity;

import java.io.File;
import java.util.concurrent.Executor;

public class RadarOtaBatchUpgradeProgressActivity extends BaseActivity {
    public static int RETRY_LIMIT;
    public Views binding;
    public Handler handler;
    public Executor executor;
    public File firmwareFile;
    public File firmwareSource;
    public final Object lock = new Object();
    public boolean upgradeAborted;
    public TimeoutCallback timeoutCallback;

    public void startUpgrade(byte first, byte second, byte third, int crc, Uri uri, File file) {
    }

    public void stopCurrentUpgrade() {
    }

    public void finishUpgrade() {
    }

    public void handleRetry() {
    }

    public TransferController getTransferController() {
        return null;
    }

    public interface TimeoutCallback {
        void onTimeout();
    }

    public static final class TransferController {
        public void setStopped(boolean stopped) {
        }
    }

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
        public View layoutSendStart;
        public View layoutSendProgress;
        public View layoutVerify;
        public View layoutResult;
        public View layoutResultList;
        public View layoutFinish;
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
    }
}
