/*
 * Clamps the input to [0, 1], finds the gap between evenly spaced samples it falls in, and passes
 * both samples and the offset within that gap to c0_2.e.
 */
package app.anim;

import android.view.animation.Interpolator;

import androidx.appcompat.widget.c0_2;

// Interpolates linearly between evenly spaced sample values.
public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public PiecewiseInterpolator(float[] values) {
        this.values = values;
        // With five samples the spacing is 1 / 4 = 0.25.
        this.step = 1.0f / (((float) values.length) - 1.0f);
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        float[] table = this.values;
        // Capping at length - 2 keeps index + 1 inside the table. With five samples and input 0.6,
        // the index is min(2, 3) = 2 and the offset is (0.6 - 0.5) / 0.25 = 0.4.
        int min = Math.min((int) (((float) (table.length - 1)) * input), table.length - 2);
        float stepSize = this.step;
        float[] points = this.values;
        return c0_2.e(points[min + 1], points[min], (input - (((float) min) * stepSize)) / stepSize, points[min]);
    }
}
