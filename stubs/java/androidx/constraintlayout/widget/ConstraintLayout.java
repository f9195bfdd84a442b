// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (served only as an Android archive, which this build does not link): a FrameLayout, so layouts inflate it.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
