/*
 * Lets a caller be told of a change through a single boolean status.
 */
package app.nfc.callbacks;

public interface StateListener {
    void onChanged(boolean status);
}
