// Stand-in for a library-side helper that ActionClickListener2 drives (its default kind); compile-only: nothing in the app creates one.
package app.widget;

public class AlertPanel {

    public void handleClick() {
    }
}
