// Compile-only skeleton: replaced by issue 6 (Firmware upgrade).
package com.quaverel.radar.upgrade;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaverel.baselib.BaseActivity;

public class RadarOtaUpgradeProgressActivity extends BaseActivity {
    public Views binding;
    public Handler handler;

    public void finishUpgrade() {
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
    }
}
