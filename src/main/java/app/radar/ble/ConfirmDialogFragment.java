/*
 * Builds an AlertDialog from an optional content view. When params is set, it adds a single-choice
 * reporting-frequency list with confirm and cancel buttons. The window then gets a white, rounded
 * background inset from its edges. params and contentView must be set before the framework calls
 * onCreateDialog. The selected index lives in a one-element int array that is read once at build
 * time and handed to both listeners.
 */
package app.radar.ble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quaverel.assistant.R;
import com.quaverel.radar.rd03l.Rd03lParamSettingsActivity;

import app.radar.ble3.ConfirmSelectionListener;
import app.radar.ble3.ValueSelectListener;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Must be an UpgradeCallback whose context is an Rd03lParamSettingsActivity, whose target is a
     * String[] of items and whose payload is an int[] holding the checked index. Any other shape
     * throws ClassCastException in onCreateDialog.
     */
    public DialogParams params;
    // 弹窗内容的 View
    public View contentView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        if (contentView != null) {
            builder.setView(contentView);
        }

        if (params != null) {
            // 上报频率单选列表，确认与取消按钮
            UpgradeCallback settings = (UpgradeCallback) params;
            Rd03lParamSettingsActivity activity = (Rd03lParamSettingsActivity) settings.context;
            String[] items = (String[]) settings.target;
            int[] checkedHolder = (int[]) settings.payload;
            builder.setTitle(R.string.radar_status_reporting_frequency_hz);
            // The initial selection comes from the holder's first slot, and the same array object
            // goes to both listeners below.
            int checkedItem = checkedHolder[0];
            ValueSelectListener selectListener = new ValueSelectListener(checkedHolder);
            builder.setSingleChoiceItems(items, checkedItem, selectListener);
            ConfirmSelectionListener confirmListener = new ConfirmSelectionListener(activity, items, checkedHolder);
            builder.setPositiveButton(R.string.radar_confirm, confirmListener);
            // A null listener means cancel only dismisses the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            // Cleared after use, so a later onCreateDialog call builds the dialog without the list and buttons.
            params = null;
        }

        Dialog dialog = builder.create();
        Context context = requireActivity();

        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setShape(GradientDrawable.RECTANGLE);
        cornerDrawable.setColor(Color.WHITE);
        cornerDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));

        InsetDrawable insetDrawable = new InsetDrawable(cornerDrawable, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, context.getResources().getDisplayMetrics()));
        dialog.getWindow().setBackgroundDrawable(insetDrawable);

        // Asks for the soft keyboard to be shown when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }


    /**
     * Marker interface with no methods; onCreateDialog casts whatever it receives through it to
     * UpgradeCallback.
     */
    public interface DialogParams {
    }
}
