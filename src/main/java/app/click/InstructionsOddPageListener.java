/*
 * Instructions-screen click handler that jumps to an odd page: mode 0 shows page 1 and every other
 * mode shows page 3, both through InstructionsActivity.showPage.
 */
package app.click;

import android.view.View;

import com.quaverel.assistant.InstructionsActivity;

public final class InstructionsOddPageListener implements View.OnClickListener {
    public final int mode;
    public final InstructionsActivity activity;

    public InstructionsOddPageListener(InstructionsActivity instructionsActivity, int mode) {
        this.mode = mode;
        this.activity = instructionsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Any mode besides 0, not just 1, falls through to page 3.
        switch (this.mode) {
            case 0:
                InstructionsActivity instructionsActivity = this.activity;
                instructionsActivity.showPage(1);
                return;
            default:
                InstructionsActivity instructionsActivity2 = this.activity;
                instructionsActivity2.showPage(3);
                return;
        }
    }
}
