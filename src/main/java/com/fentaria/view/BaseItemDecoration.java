/*
 * RecyclerView decoration that gives every item the same four pixel offsets, first and last items
 * included; the values are fixed at construction.
 */
package com.fentaria.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fixed spacing around every item of a list, in px.
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    /** The same spacing below each item. */
    public BaseItemDecoration(int bottom) {
        this(0, 0, 0, bottom);
    }

    public BaseItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Overwrites all four sides of outRect on every call, so no offset from an earlier call
        // remains.
        outRect.set(left, top, right, bottom);
    }
}
