/*
 * Shows one instruction page at a time. showPage fills in the page counter, picture and text, then
 * wires the left and right buttons to the neighbouring pages through two listener classes. The
 * page count is the length of ART.
 */
package com.quaverel.assistant;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.click.InstructionsEvenPageListener;
import app.click.InstructionsOddPageListener;

import com.quaverel.baselib.BaseActivity;

/** Instructions: four pages, paged with previous / next. */
public class InstructionsActivity extends BaseActivity {
    /**
     * ART and TEXT are indexed together, so both must have the same length.
     */
    static final int[] ART = {R.drawable.instructions_page_1, R.drawable.instructions_page_2, R.drawable.instructions_page_3, R.drawable.instructions_page_4};
    static final int[] TEXT = {R.string.instructions_page_1, R.string.instructions_page_2, R.string.instructions_page_3, R.string.instructions_page_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        showPage(0);
    }

    /**
     * page must lie between 0 and ART.length - 1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void showPage(int page) {
        ((TextView) findViewById(R.id.tvPage)).setText(getString(R.string.instructions_page_of, page + 1, ART.length));
        ((ImageView) findViewById(R.id.ivPage)).setImageResource(ART[page]);
        ((TextView) findViewById(R.id.tvContent)).setText(TEXT[page]);
        setPageButton(findViewById(R.id.btnLeft), page - 1);
        setPageButton(findViewById(R.id.btnRight), page + 1);
    }

    /** Even pages go through InstructionsEvenPageListener, odd ones through InstructionsOddPageListener. */
    private void setPageButton(View button, int page) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift on the
        // first and last pages.
        button.setVisibility(page < 0 || page >= ART.length ? View.INVISIBLE : View.VISIBLE);
        // Java integer division truncates toward zero. Page 3 gives the odd listener with 1, and
        // page 2 gives the even listener with 1. Page -1 gives the odd listener with 0, since -1 %
        // 2 is -1.
        button.setOnClickListener(page % 2 == 0 ? new InstructionsEvenPageListener(this, page / 2) : new InstructionsOddPageListener(this, page / 2));
    }
}
