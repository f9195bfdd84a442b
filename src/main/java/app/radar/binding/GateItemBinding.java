/*
 * Holds the views of one gate row, inflated from radar_gate_item and looked up by id; since the
 * constructor is private, inflate is the only way to build one.
 */
package app.radar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of one gate row (layout radar_gate_item). */
public final class GateItemBinding {
    public final View root;
    public final TextView tvTitle;
    public final TextView tvMove;
    public final TextView tvStatic;
    public final View clickArea;

    private GateItemBinding(View root, TextView tvTitle, TextView tvMove, TextView tvStatic, View clickArea) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.tvMove = tvMove;
        this.tvStatic = tvStatic;
        this.clickArea = clickArea;
    }

    /**
     * attachToRoot is false, so the row comes back unattached, as a list adapter needs, while
     * parent still supplies the layout params; an id missing from the layout would give a null
     * field.
     */
    public static GateItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.radar_gate_item, parent, false);
        return new GateItemBinding(root, root.findViewById(R.id.tvTitle),
                root.findViewById(R.id.tvMove), root.findViewById(R.id.tvStatic),
                root.findViewById(R.id.clickArea));
    }
}
