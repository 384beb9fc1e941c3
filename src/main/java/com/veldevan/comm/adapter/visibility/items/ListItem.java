/*
 * Callbacks a visibility tracker fires when a row gains or loses the active place; deactivate gets
 * the position taking over.
 */
package com.veldevan.comm.adapter.visibility.items;

import android.view.View;

/**
 * A list row that reacts to becoming the active (most visible) row and to losing that place.
 */
public interface ListItem {

    void setActive(View view, int position);

    void deactivate(View view, int newActiveViewPosition);
}
