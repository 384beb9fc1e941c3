/*
 * Wraps a single String in a mutable bean; toString prints the field quoted, and prints
 * eventItem='null' when it was never set.
 */
package com.veldevan.independent.data.bean;

/**
 * One queued statistics event, kept in the local database (BaseDao, table IMIEventItem) until a
 * batch is uploaded: eventItem is the event's JSON array text (type, eventId, value, did, model).
 */
public class IMIEventItem {

    private String eventItem;

    /**
     * Leaves eventItem null until setEventItem is called; getEventItem returns null until then.
     */
    public IMIEventItem() {
    }

    public IMIEventItem(String eventItem) {
        this.eventItem = eventItem;
    }

    public String getEventItem() {
        return eventItem;
    }

    public void setEventItem(String eventItem) {
        this.eventItem = eventItem;
    }

    @Override
    public String toString() {
        return "IMIEventItem{" +
                "eventItem='" + eventItem + '\'' +
                '}';
    }
}
