/*
 * Draws a filled rectangle from the left edge, with a width that follows the progress percentage.
 * setProgress clamps the value and requests a redraw.
 */
package com.quaverel.assistant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar (0..100) for the APK download.
 */
public class GradualProgress extends View {
    public int progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradualProgress(Context context) {
        this(context, null);
    }

    public GradualProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        // Values outside the range are clamped: 150 becomes 100, and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view 400 px wide at progress 25 fills the span from 0 to 100 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
