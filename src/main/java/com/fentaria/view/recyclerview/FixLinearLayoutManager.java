/*
 * Wraps LinearLayoutManager's layout pass in a catch for IndexOutOfBoundsException and turns off
 * predictive item animations.
 */
package com.fentaria.view.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list layout that survives the adapter's data changing during a layout pass
 * ("Inconsistency detected"): that pass is skipped and the next one shows the new data.
 */
public class FixLinearLayoutManager extends LinearLayoutManager {

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // skipped, see class comment
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the predictive pre-layout pass, leaving one fewer pass
        // that can read positions the data no longer has.
        return false;
    }
}
