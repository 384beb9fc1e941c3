/*
 * Offsets grid cells so every gap between columns and between rows equals the spacing, while the
 * outer edges get none; layouts that are not grids get bottom spacing only.
 */
package com.fentaria.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing (px) between the cells of a grid: between columns and between rows, none at the
 * outer edges.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            outRect.set(0, 0, 0, spacing);
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        int column = lookup.getSpanIndex(position, spanCount);
        int row = lookup.getSpanGroupIndex(position, spanCount);
        // A cell spanning the whole row needs no side gaps, only the gap above it after the first
        // row.
        if (spanSize == spanCount) {
            outRect.set(0, row > 0 ? spacing : 0, 0, 0);
            return;
        }
        // each cell gives up the same width, so the columns stay equal
        outRect.left = column * spacing / spanCount;
        // With spacing 12 and 3 columns, column 0 gets left 0 and right 8, column 1 left 4 and
        // right 4, and column 2 left 8 and right 0. Integer division rounds down when the spacing
        // does not divide evenly.
        outRect.right = spacing - (column + spanSize) * spacing / spanCount;
        outRect.top = row > 0 ? spacing : 0;
    }
}
