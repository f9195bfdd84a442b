// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialog (served only as an Android archive, which this build does not link): a dialog that shows its content view.
package com.google.android.material.bottomsheet;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class BottomSheetDialog extends AppCompatDialog {
    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
