// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialogFragment (served only as an Android archive, which this build does not link): a DialogFragment.
package com.google.android.material.bottomsheet;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {
}
