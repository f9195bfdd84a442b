// Compile-only skeleton: replaced by issue 11 (Rd-03E ranging screens).
package app.radar;

import android.view.View;

import com.quaverel.radar.rd03eranging.Rd03eRangingParamSettingsActivity;

import databinding.DualInputDialogBinding;

public final class GateRefreshTask implements View.OnClickListener {
    public GateRefreshTask(Rd03eRangingParamSettingsActivity activity, DualInputDialogBinding binding, int mode) {
    }

    @Override
    public void onClick(View view) {
    }
}
