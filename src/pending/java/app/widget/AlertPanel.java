// Compile-only skeleton: no issue replaces it (library-side helper that R8 merged into ActionClickListener2's default kind; nothing in the tree creates one).
package app.widget;

public class AlertPanel {

    public void handleClick() {
    }
}
