/*
 * Builds the fragment's UI for three outcomes, chosen by `mode`: a control-failure toast, the
 * generic failure state, or a Wi-Fi-unavailable screen with retry and close buttons.
 */
package app.nfc.callbacks;

import android.view.View;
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
                Toast.makeText(this.fragment.hostContext, R.string.controlFail, Toast.LENGTH_SHORT).show();
                return;
            case 1: {
                NfcFragment fragment = this.fragment;
                // `NfcClickHandler` 8 becomes the action that `showFailState` wires up.
                fragment.statusHolder.showFailState(new NfcClickHandler(fragment, 8));
                return;
            }
            default: {
                NfcFragment fragment = this.fragment;
                NfcFragment.StatusHolder statusHolder = fragment.statusHolder;
                NfcClickHandler listener = new NfcClickHandler(fragment, 10);
                // The screen is built by hand rather than through `showFailState`. The content
                // layout is hidden and the fail icon, title and button bar are shown.
                statusHolder.rootLayout.setVisibility(View.GONE);
                statusHolder.statusIcon.setVisibility(View.VISIBLE);
                statusHolder.statusIcon.setImageResource(R.drawable.fail);
                statusHolder.statusTitle.setText(R.string.wifi_disable);
                statusHolder.buttonBar.setVisibility(View.VISIBLE);
                statusHolder.leftButton.setText(R.string.close);
                statusHolder.rightButton.setText(R.string.re_config_network);
                // Only the right button gets a listener here (`NfcClickHandler` 10); the left
                // button is relabelled but keeps whatever listener it already had.
                statusHolder.rightButton.setOnClickListener(listener);
                return;
            }
        }
    }
}
