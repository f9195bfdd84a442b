package views;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of one target row on the Rd-03D screen: title, distance, angle and speed. */
public final class TargetRowViews {
    public final ConstraintLayout root;
    public final View titleText;
    public final View distanceText;
    public final View angleText;
    public final View speedText;

    public TargetRowViews(ConstraintLayout root, View titleText, View distanceText, View angleText, View speedText) {
        this.root = root;
        this.titleText = titleText;
        this.distanceText = distanceText;
        this.angleText = angleText;
        this.speedText = speedText;
    }
}
