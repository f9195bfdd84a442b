/*
 * Shows a preset view in a bottom-sheet dialog with the radar theme; contentView has to be
 * assigned before the dialog is created, or the sheet opens empty.
 */
package app.radar.ble;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.quaverel.assistant.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ParamBottomSheet extends BottomSheetDialogFragment {
    public View contentView;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireActivity(), R.style.RadarBottomSheetBgNullTheme);
        if (contentView != null) dialog.setContentView(contentView);
        return dialog;
    }
}
