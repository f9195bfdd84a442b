/*
 * Forwards checked-state changes to the OnCheckedChangeListener held in the chip's field i,
 * passing the button and the new state through unchanged.
 */
package chip.bridge;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedChangeListener(Chip chip) {
        this.chip = chip;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Chip chip = this.chip;
        chip.getClass();
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.i;
        // When i is null, the change is dropped without error.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
        }
    }
}
