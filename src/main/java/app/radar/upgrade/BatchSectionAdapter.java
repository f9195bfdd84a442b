/*
 * Binds strings from a list of sections into a RecyclerView, one row per string, and shows each
 * string in the row's text1 TextView. The caller fills itemCount, sectionSizes and sections
 * directly. onBindViewHolder turns a flat adapter position into a section and an offset inside
 * that section, using the boundaries held in sectionSizes.
 */
package app.radar.upgrade;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.assistant.R;

import java.util.ArrayList;

public final class BatchSectionAdapter extends RecyclerView.Adapter {
    /**
     * Set by the caller; a negative value is reported as zero items.
     */
    public int itemCount = 0;
    /**
     * Read as start positions: entry k is the first flat position of sections.get(k + 1), and
     * positions below entry 0 belong to sections.get(0).
     */
    public int[] sectionSizes;
    public ArrayList<ArrayList<String>> sections;

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return Math.max(this.itemCount, 0);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BatchItemViewHolder batchItemViewHolder = (BatchItemViewHolder) viewHolder;
        int[] iArr = this.sectionSizes;
        ArrayList<String> arrayList;
        // When sectionSizes is null or empty, every position goes to section 0 and is used
        // unchanged. Example: with sectionSizes {3, 5}, position 2 reads sections.get(0).get(2).
        if (iArr == null || iArr.length <= 0 || i < iArr[0]) {
            Log.e("RadarOtaBatchSectionRVAdapter", "onBindViewHolder: 0");
            arrayList = this.sections.get(0);
        } else {
            // Walk the sections from the last one down to find the one holding this position.
            int length = iArr.length - 1;
            int i2 = 1;
            while (true) {
                // Reached only if no entry is at or below the position; the row is then left
                // unbound, and the log shows the last entry checked.
                if (length <= -1) {
                    Log.e("RadarOtaBatchSectionRVAdapter", "onBindViewHolder: " + i2);
                    return;
                }
                i2 = this.sectionSizes[length];
                // Example with sectionSizes {3, 5}: position 6 stops at entry 1 and reads
                // sections.get(2).get(1). Position 4 passes entry 1, stops at entry 0 and reads
                // sections.get(1).get(1).
                if (i >= i2) {
                    i -= i2;
                    arrayList = this.sections.get(length + 1);
                    break;
                }
                length--;
            }
        }
        String str = arrayList.get(i);
        batchItemViewHolder.getClass();
        batchItemViewHolder.title.setText(str);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        return new BatchItemViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.radar_batch_upgrade_device, recyclerView, false));
    }

    public static final class BatchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView title;

        public BatchItemViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(android.R.id.text1);
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
        }

        @Override // android.view.View.OnLongClickListener
        public final boolean onLongClick(View view) {
            // Returning true marks the long click as consumed, per the OnLongClickListener
            // contract.
            return true;
        }

        @Override
        public final String toString() {
            // Appends the row's current text in quotes to the default holder description.
            return super.toString() + " '" + ((Object) this.title.getText()) + "'";
        }
    }

    public interface SectionActionListener {
        void onPrimaryAction();

        void onSecondaryAction();
    }
}
