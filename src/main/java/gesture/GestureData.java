package gesture;

/**
 * One gesture report of the Rd-03E gesture module: the value shown on its data screen.
 */
public final class GestureData {
    public int value;
}
