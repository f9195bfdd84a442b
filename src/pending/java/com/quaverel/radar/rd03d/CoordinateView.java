// Compile-only skeleton: replaced by issue 5 (Rd-03D, Rd-03E gesture and Rd-04 screens).
package com.quaverel.radar.rd03d;

import android.content.Context;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

public class CoordinateView extends View {
    public ArrayList<Point> points = new ArrayList<>();
    public Path path = new Path();

    public CoordinateView(Context context) {
        super(context);
    }

    public static final class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
