/*
 * Pushes each animated float into the behavior's background drawable as its progress, marking it
 * dirty and invalidating it so it redraws.
 */
package app.ui.sheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.shape.ShapeBackgroundDrawable;

/**
 * 动画数值变化时更新底部弹窗背景并重绘
 */
public final class SheetAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final BottomSheetBehavior behavior;

    public SheetAnimatorUpdateListener(BottomSheetBehavior s) {
        behavior = s;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        ShapeBackgroundDrawable rect = this.behavior.i;
        // A null drawable is skipped, and an unchanged value skips the redraw on repeated frames.
        if (rect != null && rect.state.progress != value) {
            rect.state.progress = value;
            rect.dirty = true;
            rect.invalidateSelf();
        }
    }
}
