/*
 * Inflates the report-frequency sheet and keeps its title, four radio groups and two buttons as
 * fields. The sheet's code can then read the checked button and wire its actions directly.
 */
package app.sheet;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaverel.assistant.R;

/** View binding of the report-frequency sheet: 16 buttons rb1..rb16 in four groups (layout report_frequency_sheet). */
public final class ReportFrequencyBinding {
    public final FrameLayout root;
    public final TextView titleText;
    public final RadioGroup group1;
    public final RadioGroup group2;
    public final RadioGroup group3;
    public final RadioGroup group4;
    public final TextView cancelButton;
    public final TextView confirmButton;

    private ReportFrequencyBinding(FrameLayout root) {
        this.root = root;
        this.titleText = root.findViewById(R.id.titleText);
        // A RadioGroup only unchecks its own children. A pick in one of the four groups therefore
        // leaves any button checked in another group, unless the caller clears it.
        this.group1 = root.findViewById(R.id.group1);
        this.group2 = root.findViewById(R.id.group2);
        this.group3 = root.findViewById(R.id.group3);
        this.group4 = root.findViewById(R.id.group4);
        this.cancelButton = root.findViewById(R.id.cancelButton);
        this.confirmButton = root.findViewById(R.id.confirmButton);
    }

    public static ReportFrequencyBinding inflate(LayoutInflater inflater) {
        // The sheet is inflated detached, with a null parent. The layout's root must be a
        // FrameLayout, or the cast throws ClassCastException.
        View root = inflater.inflate(R.layout.report_frequency_sheet, null, false);
        return new ReportFrequencyBinding((FrameLayout) root);
    }
}
