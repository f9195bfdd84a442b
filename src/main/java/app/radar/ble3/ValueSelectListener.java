package app.radar.ble3;

import android.content.DialogInterface;

/** Single-choice list listener: keeps the picked position in holder[0] for the confirm button. */
public final class ValueSelectListener implements DialogInterface.OnClickListener {
    public final int[] holder;

    public ValueSelectListener(int[] holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        holder[0] = which;
    }
}
