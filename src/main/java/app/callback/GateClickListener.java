package app.callback;

import com.quaverel.radar.rd01.GateAdapter;

/** Row-click listener of the gate list; the row reaches its settings screen through owner. */
public final class GateClickListener implements GateAdapter.OnItemClickListener {
    public final Object owner;

    public GateClickListener(Object owner) {
        this.owner = owner;
    }
}
