/*
 * Draws sectioned RecyclerView lists. It reserves a header-height gap above the first item of each
 * section and a thin divider gap above every other item, and paints a white header box with the
 * section title into each header gap. When sticky is set, onDrawOver pins the title of the section
 * holding the first visible item at the top, and pushes it up as the next section's header
 * arrives. updateSections derives the section start positions from per-section lists and hands the
 * same array to BatchSectionAdapter. sectionIndexOf gives a nonzero index only for a position that
 * opens a later section.
 */
package app.radar.upgrade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Converted from 30dp to pixels. It is both the gap reserved above a section's first item and
     * the height of the drawn header box.
     */
    public int headerHeight;
    public int dividerHeight;
    public String[] titles;
    /**
     * Ascending adapter positions where each section after the first begins, one fewer than the
     * number of sections, or null when there are none.
     */
    public int[] sectionStarts;
    public boolean sticky = false;
    public static int HEADER_TEXT_COLOR = Color.parseColor("#FF000000");
    public Paint paint;
    public Rect textBounds;

    public SectionHeaderDecoration(Context context) {
        this.dividerHeight = 1;
        this.paint = new Paint();
        this.textBounds = new Rect();
        this.headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, context.getResources().getDisplayMetrics());
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0F, context.getResources().getDisplayMetrics());
        this.paint.setTextSize(textSize);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(1.0F);
    }

    /**
     * For section sizes 3, 2 and 4, the starts become [3, 5] and itemCount becomes 9. An empty
     * sections list clears every array and sets the count to 0. Titles are matched to sections by
     * index.
     */
    public static void updateSections(SectionHeaderDecoration headerDecoration, BatchSectionAdapter adapter, ArrayList titles, ArrayList sections) {
        int sectionCount = sections.size();
        if (sectionCount <= 0) {
            headerDecoration.sectionStarts = null;
            headerDecoration.titles = null;
            adapter.itemCount = 0;
            adapter.sectionSizes = null;
        } else {
            headerDecoration.titles = (String[]) titles.toArray(new String[0]);
            int itemCount = ((ArrayList) sections.get(0)).size();
            int[] starts = new int[sectionCount - 1];
            for (int i = 1; i < sectionCount; ++i) {
                starts[i - 1] = itemCount;
                itemCount += ((ArrayList) sections.get(i)).size();
            }
            headerDecoration.sectionStarts = starts;

            // The adapter gets the same start-position array object, not a copy.
            adapter.sectionSizes = starts;
            adapter.itemCount = itemCount;
        }

        // The section lists are stored in the adapter on both paths, even when they are empty.
        adapter.sections = sections;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // sectionIndexOf returns 0 for position 0 just as it does for any position that does not
        // open a section, so the first item's header is checked here separately.
        if (position == 0) {
            outRect.top = this.headerHeight;
        } else {
            int section = this.sectionIndexOf(position);
            if (section > 0) {
                outRect.top = this.headerHeight;
            } else {
                outRect.top = this.dividerHeight;
            }
        }

    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int startX = parent.getPaddingLeft();
        int endX = parent.getRight() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // When sticky, the first visible child gets nothing here, and onDrawOver draws the top header
        // instead.
        int i = this.sticky ? 1 : 0;

        for (; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int pos = params.getViewLayoutPosition();
            int childTop = child.getTop();
            // The lower edge of the gap above the child, where the header or divider is painted.
            int gapBottom = childTop - params.topMargin;
            int sectionPos;
            if (pos != 0) {
                sectionPos = this.sectionIndexOf(pos);
                if (sectionPos <= 0) {
                    // The topmost drawn child gets no divider. A divider above a later item is
                    // painted white in the 1-pixel gap reserved for it.
                    if (i > 0) {
                        this.paint.setColor(Color.WHITE);
                        c.drawRect((float) startX, (float) (gapBottom - this.dividerHeight), (float) endX, (float) gapBottom, this.paint);
                    }
                    continue;
                }
            } else {
                sectionPos = 0;
            }

            // The header fills the gap that getItemOffsets reserved. With starts [3, 5], position
            // 5 gives section 2 and so titles[2].
            this.drawHeader(c, startX, gapBottom - this.headerHeight, endX, gapBottom, this.titles[sectionPos]);
        }

    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!this.sticky) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int index = -1;
        if (-1 == firstPos) {
            return;
        }
        String secTitle = null;
        int[] starts;
        // The starts are scanned from the end to find the last one not after firstPos. With starts
        // [3, 5], firstPos 4 stops at index 0, giving titles[1]. Before the first start, or when
        // there are no sections, titles[0] is used.
        if (firstPos != 0 && (starts = this.sectionStarts) != null && firstPos >= starts[0]) {
            for (index = starts.length - 1; index > -1; --index) {
                if (firstPos >= this.sectionStarts[index]) {
                    secTitle = this.titles[index + 1];
                    break;
                }
            }
        } else {
            secTitle = this.titles[0];
        }

        if (secTitle == null) {
            return;
        }
        View firstView = parent.getChildAt(0);
        // When the next item opens a section and the first view's bottom is within one header
        // height, the pinned header shifts up by the overlap. A bottom of 60 with a height of 90
        // moves it 30 pixels up.
        // The shift is undone after the header, so later drawing in the frame is not moved.
        int saveCount = c.save();
        if (firstView.getBottom() <= this.headerHeight && this.sectionIndexOf(firstPos + 1) > 0) {
            c.translate(0.0F, (float) (firstView.getBottom() - this.headerHeight));
        }

        int startX = parent.getPaddingLeft();
        // firstPos is reused here to hold the top padding, which is the pinned header's top edge.
        firstPos = parent.getPaddingTop();
        int endX = parent.getRight() - parent.getPaddingRight();
        this.drawHeader(c, startX, firstPos, endX, firstPos + this.headerHeight, secTitle);
        c.restoreToCount(saveCount);
    }

    public final void drawHeader(Canvas c, int startX, int startY, int endX, int endY, String title) {
        this.paint.setColor(Color.WHITE);
        c.drawRect((float) startX, (float) startY, (float) endX, (float) endY, this.paint);
        this.paint.setColor(HEADER_TEXT_COLOR);
        this.paint.getTextBounds(title, 0, title.length(), this.textBounds);
        // The baseline sits half the text height below the box's centre, centring the text
        // vertically. With a height of 90 and text 40 high, the baseline is endY - 25. The height
        // is always taken from headerHeight, not from endY - startY.
        c.drawText(title, (float) startX, (float) endY - (float) (this.headerHeight / 2 - this.textBounds.height() / 2), this.paint);
    }

    /**
     * Only an exact start matches, and the result is one past its array index. With starts [3, 5],
     * position 3 gives 1, position 5 gives 2, and position 4 gives 0.
     */
    public final int sectionIndexOf(int position) {
        if (this.sectionStarts == null) {
            return 0;
        } else {
            int index = 0;

            int start;
            do {
                if (index >= this.sectionStarts.length) {
                    return 0;
                }

                start = this.sectionStarts[index];
                ++index;
            } while (position != start);

            return index;
        }
    }
}
