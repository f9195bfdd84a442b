/*
 * Switches a bottom sheet to a fixed state when the view action fires by passing state to
 * behavior.E(), and always reports the action as handled.
 */
package app.ui.sheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.accessibility.ViewActionListener;

/**
 * 视图操作回调：将底部弹窗切换到指定状态
 */
public final class SheetStateClickListener implements ViewActionListener {
    public final int state;
    public final BottomSheetBehavior behavior;

    public SheetStateClickListener(BottomSheetBehavior b, int s) {
        behavior = b;
        state = s;
    }

    @Override
    public final boolean onSheetTap(View view) {
        behavior.E(state);
        return true;
    }
}
