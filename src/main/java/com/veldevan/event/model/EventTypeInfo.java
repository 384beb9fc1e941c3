/*
 * Pairs an event type's identifying string with its display name as a plain mutable holder; both
 * start null, and toString prints them inside quotes, so an unset one shows as null.
 */
package com.veldevan.event.model;

/**
 * 事件类型
 */
public class EventTypeInfo {
    private String eventType;//对应的识别ID
    private String eventName;//对应的名字

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "EventTypeInfo{" +
                "eventType='" + eventType + '\'' +
                ", eventName='" + eventName + '\'' +
                '}';
    }
}
