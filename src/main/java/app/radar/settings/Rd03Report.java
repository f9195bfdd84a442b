/*
 * Plain data holder for a mode byte, an index and float values.
 */
package app.radar.settings;

public final class Rd03Report {
    public byte mode;
    public int index;
    public float[] values;
}
