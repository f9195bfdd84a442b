// Stand-in for a library-side helper that R8 merged into ActionClickListener2 (its default kind); compile-only: nothing in the app creates one.
package app.widget;

public class AlertPanel {

    public void handleClick() {
    }
}
