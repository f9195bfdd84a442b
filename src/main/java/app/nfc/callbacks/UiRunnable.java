package app.nfc.callbacks;

import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcFragment;

public final class UiRunnable implements Runnable {
    public final int mode;
    public final NfcFragment fragment;

    public UiRunnable(NfcFragment nfcFragment, int mode) {
        this.mode = mode;
        this.fragment = nfcFragment;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                Toast.makeText(this.fragment.hostContext, R.string.controlFail, 0).show();
                return;
            case 1: {
                NfcFragment fragment = this.fragment;
                fragment.statusHolder.showFailState(new FragmentClickListener(fragment, 8));
                return;
            }
            default: {
                NfcFragment fragment = this.fragment;
                NfcFragment.StatusHolder statusHolder = fragment.statusHolder;
                FragmentClickListener listener = new FragmentClickListener(fragment, 10);
                statusHolder.loadingView.setVisibility(8);
                statusHolder.resultIcon.setVisibility(0);
                statusHolder.resultIcon.setImageResource(R.drawable.fail);
                statusHolder.messageText.setText(R.string.wifi_disable);
                statusHolder.buttonPanel.setVisibility(0);
                statusHolder.closeButton.setText(R.string.close);
                statusHolder.actionButton.setText(R.string.re_config_network);
                statusHolder.actionButton.setOnClickListener(listener);
                return;
            }
        }
    }
}
