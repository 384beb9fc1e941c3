// Stand-in for BRVAH 2.x IExpandable, written from its callers.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * A list row with child rows that the adapter can show (expand) or hide (collapse).
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
