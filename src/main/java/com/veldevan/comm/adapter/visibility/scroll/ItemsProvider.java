/*
 * Lets the tracker walk a list by position, with listItemSize bounding the positions it asks for.
 */
package com.veldevan.comm.adapter.visibility.scroll;

import com.veldevan.comm.adapter.visibility.items.ListItem;

/**
 * Gives the visibility tracker access to a list's rows.
 */
public interface ItemsProvider {

    /**
     * The row at the position, or null when it is not on screen or takes no part.
     */
    ListItem getListItem(int position);

    int listItemSize();
}
