// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialogFragment (library not served here): a DialogFragment.
package com.google.android.material.bottomsheet;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {
}
