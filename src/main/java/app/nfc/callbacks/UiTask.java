/*
 * Runs one small UI step on the fragment, chosen by action code. Code 0 shows the success toast, 1
 * hides the empty placeholder, and 2 refreshes the whole device list. Code 3 and any other code
 * show the fail state, with different button listeners.
 */
package app.nfc.callbacks;

import android.view.View;
import android.widget.Toast;

import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcFragment;

public final class UiTask implements Runnable {
    public final NfcFragment fragment;

    public final int action;

    public UiTask(NfcFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                Toast.makeText(fragment.hostContext, R.string.controlSuccess, Toast.LENGTH_SHORT).show();
                break;

            case 2:
                fragment.deviceAdapter.notifyDataSetChanged();
                break;

            case 1:
                // The empty placeholder takes no space.
                fragment.emptyView.setVisibility(View.GONE);
                break;

            case 3:
                NfcFragment.StatusHolder status = fragment.statusHolder;
                // Both fail-state buttons end in showWifiDialog: ActionClickListener action 6
                // falls to its default case, and NfcClickHandler action 9 maps there too.
                status.showFailState(new ActionClickListener(fragment, 6));
                break;

            default:
                status = fragment.statusHolder;
                status.showFailState(new NfcClickHandler(fragment, 9));
                break;
        }
    }
}
