/*
 * Computes, once at class load, a default set of CAM16 viewing parameters from the white point and
 * background luminance that ByteUtils supplies, and keeps them in final fields. The static block
 * derives, in order: the white point's response in the three channels, the degree of adaptation,
 * per-channel adaptation factors, the luminance adaptation factor fl, the background ratio n, and
 * the achromatic response. It then passes these by position to the constructor.
 */
package app.radar.model;

import color.ByteUtils;

/** A set of viewing conditions, used in CAM16 color space. */
public final class ViewingConditions {

    /** Default viewing conditions. */
    public static final ViewingConditions DEFAULT;

    static {
        float[] whitePoint = ByteUtils.whitePoint;

        float adaptingLuminance = (float) (ByteUtils.backgroundLuminance() * 63.66197723675813 / 100.0);

        float[][] xyzToCam16Rgb = ByteUtils.xyzToCam16Rgb;
        // The white point is multiplied by the 3×3 matrix, row by row, to give its response in
        // each of the three channels.
        float[] cam16rgb = new float[] {
                xyzToCam16Rgb[0][0] * whitePoint[0] + xyzToCam16Rgb[0][1] * whitePoint[1] + xyzToCam16Rgb[0][2] * whitePoint[2],
                xyzToCam16Rgb[1][0] * whitePoint[0] + xyzToCam16Rgb[1][1] * whitePoint[1] + xyzToCam16Rgb[1][2] * whitePoint[2],
                xyzToCam16Rgb[2][0] * whitePoint[0] + xyzToCam16Rgb[2][1] * whitePoint[1] + xyzToCam16Rgb[2][2] * whitePoint[2]
        };
        float factor = 1.0f;
        float c = 0.69f;
        float nc = 1.0f;

        // With factor 1 and an adapting luminance of 0, the exponential term is about 0.634,
        // giving d ≈ 0.824; the clamp below keeps d between 0 and 1.
        float d = (1.0f - (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f) * 0.2777778f) * factor;
        float dClipped = d;
        if ((double) d > 1.0) {
            dClipped = 1.0f;
        } else if ((double) d < 0.0) {
            dClipped = 0.0f;
        }

        // Each factor blends 100 / channel response with 1 by d: at d = 1 it is fully 100 /
        // response, and at d = 0 it is exactly 1.
        float[] rgbFactors = new float[] {
                (100.0f / cam16rgb[0]) * dClipped + 1.0f - dClipped,
                (100.0f / cam16rgb[1]) * dClipped + 1.0f - dClipped,
                (100.0f / cam16rgb[2]) * dClipped + 1.0f - dClipped
        };
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = 0.1f * k4F * k4F * (float) Math.cbrt(adaptingLuminance * 5.0)
                + k4 * adaptingLuminance;

        // n is the background luminance divided by the white point's Y value, and it feeds both ww
        // and nbb.
        float n = ByteUtils.backgroundLuminance() / whitePoint[1];
        float ww = (float) Math.sqrt(n) + 1.48f;
        float nbb = 0.725f / (float) Math.pow(n, 0.2);

        float[] cam16rgbPrime = new float[] {
                (float) Math.pow(rgbFactors[0] * fl * cam16rgb[0] / 100.0, 0.42),
                (float) Math.pow(rgbFactors[1] * fl * cam16rgb[1] / 100.0, 0.42),
                (float) Math.pow(rgbFactors[2] * fl * cam16rgb[2] / 100.0, 0.42)
        };

        float achromaticResponse =
                (cam16rgbPrime[0] * 400.0f / (cam16rgbPrime[0] + 27.13f) * 2.0f
                        + cam16rgbPrime[1] * 400.0f / (cam16rgbPrime[1] + 27.13f)
                        + 400.0f * cam16rgbPrime[2] / (cam16rgbPrime[2] + 27.13f) * 0.05f)
                        * nbb;
        // Arguments go in by position. chromaticAdaptation and surroundC both receive nbb,
        // discountingFactor gets c, inductionFactor gets nc, flRoot is fl to the power 0.25, and
        // zFactor gets ww.
        DEFAULT =
                new ViewingConditions(
                        n, achromaticResponse, nbb, nbb, c, nc, rgbFactors, fl, (float) Math.pow(fl, 0.25), ww);
    }

    public final float backgroundRatio;
    public final float achromaticResponse;
    public final float chromaticAdaptation;
    public final float surroundC;
    public final float discountingFactor;
    public final float inductionFactor;

    public final float[] rgbFactors;
    public final float fl;
    public final float flRoot;
    public final float zFactor;

    public ViewingConditions(
            float n,
            float achromaticResponse,
            float chromaticAdaptation,
            float surroundC,
            float discountingFactor,
            float inductionFactor,
            float[] rgbFactors,
            float fl,
            float flRoot,
            float z) {
        this.backgroundRatio = n;
        this.achromaticResponse = achromaticResponse;
        this.chromaticAdaptation = chromaticAdaptation;
        this.surroundC = surroundC;
        this.discountingFactor = discountingFactor;
        this.inductionFactor = inductionFactor;
        // The array is stored as passed, not copied, so later writes to it change this instance.
        this.rgbFactors = rgbFactors;
        this.fl = fl;
        this.flRoot = flRoot;
        this.zFactor = z;
    }
}
