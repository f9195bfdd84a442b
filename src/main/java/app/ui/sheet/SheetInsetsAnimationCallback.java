/*
 * While an input-method insets animation runs, slides the view vertically from startOffset to 0 in
 * step with that animation's interpolated fraction and leaves the insets unchanged. Only the first
 * running animation with type bit 8 is used.
 */
package app.ui.sheet;

import android.view.View;
import android.view.animation.LinearInterpolator;

import app.animation.Interpolators;
import app.systemui.InsetsAnimation;
import app.systemui.SystemInsets;

import java.util.Iterator;
import java.util.List;

/**
 * 键盘弹出动画
 */
public final class SheetInsetsAnimationCallback extends InsetsAnimation.Callback {
    public final View view;
    public final int[] location = new int[2];
    public int endOffset;
    /**
     * Must hold the starting translation before onProgress is called.
     */
    public int startOffset;

    public SheetInsetsAnimationCallback(View view) {
        this.view = view;
    }

    @Override
    public final SystemInsets onProgress(SystemInsets insets, List<InsetsAnimation> runningAnimations) {
        Iterator<InsetsAnimation> iterator = runningAnimations.iterator();
        while (iterator.hasNext()) {
            InsetsAnimation animation = iterator.next();
            // 8: 输入法
            if ((animation.impl.getTypeMask() & 8) != 0) {
                int start = startOffset;
                float fraction = animation.impl.getInterpolatedFraction();
                LinearInterpolator interpolator = Interpolators.LINEAR;
                // With startOffset 200 and fraction 0.25, round(0.25 * -200) is -50, and adding
                // 200 gives 150; at fraction 1 the result reaches 0.
                float translation = Math.round(fraction * (0 - start)) + start;
                view.setTranslationY(translation);
                break;
            }
        }
        return insets;
    }
}
