/*
 * Exposes a bottom sheet's dismiss action to accessibility services. When the dialog's i flag is
 * set, the node gets action 1048576 and is marked dismissable, and performing that action then
 * cancels the dialog. Any other action, or that action with i clear, goes to the superclass.
 */
package app.ui.sheet;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.accessibility.NodeInfoWrapper;
import app.systemui.DeviceAdapter;

public final class SheetAccessibilityDelegate extends DeviceAdapter {
    public final BottomSheetDialog dialog;

    public SheetAccessibilityDelegate(BottomSheetDialog d) {
        dialog = d;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper info) {
        // The wrapped delegate fills in the node first, so these changes are added on top.
        originalDelegate.onInitializeAccessibilityNodeInfo(view, info.nodeInfo);
        boolean dismissable;
        if (dialog.i) {
            // 1048576: 关闭操作
            info.addAction(1048576);
            dismissable = true;
        } else {
            dismissable = false;
        }
        info.setDismissable(dismissable);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        if (action == 1048576) {
            BottomSheetDialog sheet = dialog;
            if (sheet.i) {
                sheet.cancel();
                return true;
            }
        }
        return super.performAccessibilityAction(view, action, arguments);
    }
}
