/*
 * Instructions-screen click handler that jumps to an even page: mode 0 shows page 0 and every
 * other mode shows page 2, both through InstructionsActivity.showPage.
 */
package app.click;

import android.view.View;

import com.quaverel.assistant.InstructionsActivity;

public final class InstructionsEvenPageListener implements View.OnClickListener {
    public final int mode;
    public final InstructionsActivity activity;

    public InstructionsEvenPageListener(InstructionsActivity instructionsActivity, int mode) {
        this.mode = mode;
        this.activity = instructionsActivity;
    }

    @Override
    public final void onClick(View view) {
        // Any mode besides 0, not just 1, falls through to page 2.
        switch (this.mode) {
            case 0:
                InstructionsActivity instructionsActivity = this.activity;
                instructionsActivity.showPage(0);
                return;
            default:
                InstructionsActivity instructionsActivity2 = this.activity;
                instructionsActivity2.showPage(2);
                return;
        }
    }
}
