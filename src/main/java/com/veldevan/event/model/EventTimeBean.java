/*
 * Pairs a header title with expandable children through AbstractExpandableItem and reports its
 * view type to the multi-type adapter.
 */
package com.veldevan.event.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.adapter.EventMainAdapter;

/**
 * Hour header of the event list (level 1 of EventMainAdapter): its title is the hour ("13:00")
 * and its sub items are that hour's events, shown or hidden as the header expands.
 */
public class EventTimeBean extends AbstractExpandableItem<EventItemInfo> implements MultiItemEntity {

    private String title;

    public EventTimeBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLevel() {
        // Level 0 puts the header at the top of the expandable tree, so expanding it inserts its
        // EventItemInfo sub items right after it.
        return 0;
    }

    @Override
    public int getItemType() {
        // Selects the header layout that EventMainAdapter registers for ITEM_FIRST_LEVEL.
        return EventMainAdapter.ITEM_FIRST_LEVEL;
    }
}
