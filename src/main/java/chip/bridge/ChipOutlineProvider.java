/*
 * Supplies a Chip's view outline from the ChipDrawable held in its field e, as a
 * ViewOutlineProvider for API 21 and up.
 */
package chip.bridge;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override // android.view.ViewOutlineProvider
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        ChipDrawable chipDrawable = this.chip.e;
        if (chipDrawable != null) {
            chipDrawable.getOutline(outline);
        } else {
            // Without a drawable, the outline gets alpha 0, which makes it fully transparent, so
            // the view casts no visible shadow.
            outline.setAlpha(0.0f);
        }
    }
}
