/*
 * Applies system insets to a bottom sheet view. It stores the top system-bar inset in behavior.w
 * and sets padding and margins from the insets as the behavior's flags allow. It stores the bottom
 * gesture inset in behavior.m when relayout is set, and calls behavior.L() when o or relayout is
 * set.
 */
package app.ui.sheet;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.graphics.EdgeInsets;
import app.insets.InsetsViewUtils;
import app.systemui.SystemInsets;

/**
 * 系统insets变化监听器，更新底部弹窗的间距
 */
public final class SheetInsetsListener implements InsetsViewUtils.InsetsListener {
    public final boolean relayout;
    public final BottomSheetBehavior behavior;

    public SheetInsetsListener(BottomSheetBehavior behavior, boolean relayout) {
        this.behavior = behavior;
        this.relayout = relayout;
    }

    @Override
    public final SystemInsets onApplyInsets(View view, SystemInsets insets, InsetsViewUtils.RelativePadding padding) {
        // 7: 状态栏|导航栏|标题栏, 32: 强制系统手势区域
        EdgeInsets sheet = insets.getInsets(7);
        EdgeInsets gestures = insets.getInsets(32);
        behavior.w = sheet.top;
        boolean isRtl = InsetsViewUtils.isRtl(view);
        // Sides whose flag is off keep the view's current padding.
        int bottom = view.getPaddingBottom();
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        if (behavior.o) {
            behavior.v = insets.getSystemWindowBottom();
            // Built from the padding passed in rather than from the view's current padding, so
            // applying the same insets twice gives the same result.
            bottom = padding.bottom + behavior.v;
        }
        if (behavior.p) {
            // In RTL, start is on the right, so left uses end; for example, LTR with start 16 and
            // sheet.left 24 gives 40.
            left = (isRtl ? padding.end : padding.start) + sheet.left;
        }
        if (behavior.q) {
            right = (isRtl ? padding.start : padding.end) + sheet.right;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean invalidMargin = false;
        if (behavior.s && params.leftMargin != sheet.left) {
            invalidMargin = true;
            params.leftMargin = sheet.left;
        }
        if (behavior.t && params.rightMargin != sheet.right) {
            params.rightMargin = sheet.right;
            invalidMargin = true;
        }
        if (behavior.u && params.topMargin != sheet.top) {
            params.topMargin = sheet.top;
            invalidMargin = true;
        }
        // Layout params are reapplied once, and only when a margin actually changed.
        if (invalidMargin) {
            view.setLayoutParams(params);
        }
        view.setPadding(left, view.getPaddingTop(), right, bottom);
        if (relayout) {
            behavior.m = gestures.bottom;
        }
        if (behavior.o || relayout) {
            behavior.L();
        }
        return insets;
    }
}
