/*
 * Sets per-cell offsets in a grid so that every gap, the outer edges included, has the same width
 * while all columns stay equal.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a recording grid: every cell gets the same spacing on all
 * sides, split so that columns stay the same width.
 */
public class SDCardItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpaceDp;

    public SDCardItemDecoration() {
        this(4);
    }

    public SDCardItemDecoration(int spaceDp) {
        mSpaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The dp spacing is converted on each call, so 4 dp at density 2.5 is 10 px; a layout
        // manager that is not a grid counts as one column.
        int space = (int) (mSpaceDp * view.getResources().getDisplayMetrics().density);
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offset.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // The left and right shares of the cells on either side of a gap add up to one space. With
        // a space of 10 and 2 columns, column 0 gets left 10 and right 5 and column 1 gets left 5
        // and right 10, so the middle gap is 10 and each cell gives up 15 px.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top gap; each row's bottom gap separates it from the next row.
        outRect.top = position < spanCount ? space : 0;
        outRect.bottom = space;
    }
}
