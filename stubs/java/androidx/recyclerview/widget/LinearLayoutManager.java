// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (served only as an Android archive, which this build does not link): only the members this app calls.
package androidx.recyclerview.widget;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    final int orientation;

    public LinearLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    /** Every row is laid out, so the first visible one is 0. */
    public int findFirstVisibleItemPosition() {
        return 0;
    }
}
