// Stand-in for androidx.recyclerview.widget.GridLayoutManager (served only as an Android archive, which this build does not link): rows are shown as a vertical list.
package androidx.recyclerview.widget;

public class GridLayoutManager extends LinearLayoutManager {
    final int spanCount;

    public GridLayoutManager(int spanCount) {
        super(VERTICAL);
        this.spanCount = spanCount;
    }
}
