/*
 * Maps an action code from a bottom-sheet button to a step on the fragment. Codes 0 and 2 to 5
 * only dismiss the current sheet. Code 6 also rechecks permissions and service. Codes 7, 8, 9 and
 * any unlisted value, negatives included, reopen the Wi-Fi dialog. Code 1 swaps the current sheet
 * for a confirmation sheet that can delete the selected devices.
 */
package app.nfc.callbacks;

import android.view.LayoutInflater;
import android.view.View;

import com.quaverel.assistant.R;
import com.quaverel.nfc.NfcFragment;

import androidx.appcompat.app.AppCompatDialog;

public final class NfcClickHandler implements View.OnClickListener {

    public final NfcFragment fragment;

    public final int action;

    public NfcClickHandler(NfcFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        NfcFragment fragment = this.fragment;
        switch (action) {
            case 0:
                fragment.bottomSheet.dismiss();
                break;
            case 1:
                AppCompatDialog inputDialog = fragment.bottomSheet;
                // A missing sheet is skipped here; the other dismissing cases call
                // bottomSheet.dismiss() directly and rely on it being set.
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
                // The new sheet replaces the fragment's field, so later dismiss calls from either
                // button act on this confirmation sheet.
                fragment.bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(fragment.hostContext, R.style.NfcBottomSheetBgNullTheme);
                View inflate3 = LayoutInflater.from(fragment.hostContext).inflate(R.layout.pop_txt, null, false);
                inflate3.findViewById(R.id.btnLeft).setOnClickListener(new NfcClickHandler(fragment, 3));
                // The left button, action 3, only dismisses. The right button runs
                // ActionClickListener action 2: it removes the selected devices from the list, map
                // and database, and sends an unbind message for each bound one.
                inflate3.findViewById(R.id.btnRight).setOnClickListener(new ActionClickListener(fragment, 2));
                fragment.bottomSheet.setContentView(inflate3);
                fragment.bottomSheet.show();
                break;
            case 2:
                fragment.bottomSheet.dismiss();
                break;
            case 3:
                fragment.bottomSheet.dismiss();
                break;
            case 4:
                fragment.bottomSheet.dismiss();
                break;
            case 5:
                fragment.bottomSheet.dismiss();
                break;
            case 6:
                fragment.bottomSheet.dismiss();
                fragment.checkPermissionsAndService();
                break;
            case 7:
                fragment.showWifiDialog();
                break;
            case 8:
                fragment.showWifiDialog();
                break;
            case 9:
                fragment.showWifiDialog();
                break;
            default:
                fragment.showWifiDialog();
        }
    }
}
