/*
 * Sets ItemTouchHelper to drag in all four directions and never swipe. On each onMove step it asks
 * the optional veto, checks both positions against the adapter's list, shifts the dragged row one
 * slot at a time toward the target, and reports the move to the adapter.
 */
package com.veldevan.comm.adapter.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.Collections;

/**
 * Drag-to-reorder for a ComRecyclerAdapter: a row dragged over another swaps places with it,
 * unless the OnMoveInterface refuses the move. Swiping is off.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ComRecyclerAdapter<?> adapter;
    private final boolean longPressDragEnabled;
    private final OnMoveInterface onMoveInterface;

    public ItemMoveCallback(ComRecyclerAdapter<?> adapter, boolean longPressDragEnabled, OnMoveInterface onMoveInterface) {
        this.adapter = adapter;
        this.longPressDragEnabled = longPressDragEnabled;
        this.onMoveInterface = onMoveInterface;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // All four directions allow dragging in grids as well as lists; the swipe flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // When false, a drag starts only through an explicit startDrag call on the helper.
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // The veto is asked before positions are read; a refusal leaves the list and the adapter
        // untouched.
        if (onMoveInterface != null && !onMoveInterface.onMoved(recyclerView, source, target)) {
            return false;
        }
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // getAdapterPosition gives NO_POSITION (-1) while layout is pending, and the list may have
        // changed size, so an out-of-range position refuses the move.
        if (adapter.list == null || from < 0 || to < 0 || from >= adapter.list.size() || to >= adapter.list.size()) {
            return false;
        }
        // Adjacent swaps amount to removing the row at from and inserting it at to, which is what
        // notifyItemMoved describes; from 1 to 3 over [A,B,C,D] gives [A,C,D,B], not the direct
        // swap [A,D,C,B].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(adapter.list, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(adapter.list, i, i - 1);
            }
        }
        // Returning true lets the helper treat the dragged holder as now at to, so the next step
        // starts from there.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Asked before each move; false refuses it.
     */
    public interface OnMoveInterface {
        boolean onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);
    }
}
