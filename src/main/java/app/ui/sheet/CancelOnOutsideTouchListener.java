/*
 * Cancels a bottom sheet dialog on tap when its i flag is set, it is showing, and the theme's
 * windowCloseOnTouchOutside allows it. The attribute is read once and cached in j, and k marks it
 * as read so later taps skip the lookup.
 */
package app.ui.sheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 点击空白处关闭底部弹窗
 */
public final class CancelOnOutsideTouchListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public CancelOnOutsideTouchListener(BottomSheetDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.i && dialog.isShowing()) {
            BottomSheetDialog instance = dialog;
            if (!instance.k) {
                TypedArray attrs = instance.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                instance.j = attrs.getBoolean(0, true);
                attrs.recycle();
                instance.k = true;
            }
            if (instance.j) {
                dialog.cancel();
            }
        }
    }
}
