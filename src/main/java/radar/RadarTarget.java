/*
 * One detected radar target: signed position and speed, derived distance and angle.
 */
package radar;

public final class RadarTarget {

    public int x;
    public int y;
    public int speed;
    public int distance;
    public float angle;
}
