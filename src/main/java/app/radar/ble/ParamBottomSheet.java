package app.radar.ble;

import android.app.Dialog;
import android.view.View;

import com.quaverel.assistant.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ParamBottomSheet extends BottomSheetDialogFragment {
    public View contentView;

    @Override
    public final Dialog Z() {
        BottomSheetDialog dialog = new BottomSheetDialog(f(), R.style.RadarBottomSheetBgNullTheme);
        if (contentView != null) dialog.setContentView(contentView);
        return dialog;
    }
}
