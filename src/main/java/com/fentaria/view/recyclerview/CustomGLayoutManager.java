/*
 * A GridLayoutManager with a switch for vertical scrolling, and with layout passes that end in
 * IndexOutOfBoundsException dropped instead of crashing.
 */
package com.fentaria.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose vertical scrolling can be switched off (e.g. inside a scrolling parent).
 */
public class CustomGLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomGLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        this.isScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold: turning the switch off stops vertical scrolling, and turning it on never
        // makes a horizontal grid scroll vertically.
        return isScrollEnabled && super.canScrollVertically();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the data changed under a pending layout; the next layout pass shows it
        }
    }
}
