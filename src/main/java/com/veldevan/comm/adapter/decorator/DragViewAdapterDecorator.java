/*
 * Builds an ItemTouchHelper around an ItemMoveCallback for the adapter, attaches it to the
 * RecyclerView and registers the same helper with the adapter.
 */
package com.veldevan.comm.adapter.decorator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.helper.ItemMoveCallback;

/**
 * Adds drag-to-reorder to a ComRecyclerAdapter. Dragging is started by the adapter's long click
 * while its touch helper is enabled, or by a long press when longPressDrag is true.
 */
public class DragViewAdapterDecorator {

    private final ComRecyclerAdapter<?> adapter;

    public DragViewAdapterDecorator(ComRecyclerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public ItemTouchHelper attachToRecyclerView(RecyclerView recyclerView, boolean longPressDrag,
                                                ItemMoveCallback.OnMoveInterface onMoveInterface) {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemMoveCallback(adapter, longPressDrag, onMoveInterface));
        helper.attachToRecyclerView(recyclerView);
        // The adapter keeps the helper so its long click can start a drag; the returned helper can
        // later be detached with attachToRecyclerView(null).
        adapter.setItemTouchHelper(helper);
        return helper;
    }
}
