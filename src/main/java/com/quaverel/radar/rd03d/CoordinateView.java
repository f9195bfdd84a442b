package com.quaverel.radar.rd03d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The Rd-03D field of view seen from above: the module at the bottom centre, x to the right and y
 * away from it, both in millimetres as reported. {@link #points} holds the current targets (set by
 * RadarTaskRunnable 7); {@link #path} is the line from the module to each of them.
 */
public class CoordinateView extends View {
    /** Half the width and the depth of the field drawn, in millimetres. */
    private static final float RANGE_MM = 8000f;

    public ArrayList<Point> points = new ArrayList<>();
    public Path path = new Path();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CoordinateView(Context context) {
        this(context, null);
    }

    public CoordinateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float originX = getWidth() / 2f;
        float originY = getHeight();
        float scale = Math.min(originX, originY) / RANGE_MM;
        canvas.drawLine(0, originY, getWidth(), originY, axisPaint);
        canvas.drawLine(originX, 0, originX, originY, axisPaint);
        path.reset();
        for (Point point : points) {
            float x = originX + point.x * scale;
            float y = originY - point.y * scale;
            path.moveTo(originX, originY);
            path.lineTo(x, y);
            canvas.drawCircle(x, y, 12f, targetPaint);
        }
        canvas.drawPath(path, axisPaint);
    }

    /** One target position in millimetres. */
    public static final class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
