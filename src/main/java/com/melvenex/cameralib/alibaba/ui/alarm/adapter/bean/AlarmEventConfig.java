/*
 * Holds the list of type codes with no checks on what it contains. Both the field's start value
 * and the setter keep it non-null, and the setter keeps the caller's list itself rather than a
 * copy.
 */
package com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The event types an alarm page should offer, passed to ALAlarmPlayerActivity as JSON
 * (INTENT_KEY_EVENT_JSON, parsed by fastjson), e.g. {"eventList":[1,3,11]}. Type codes as the
 * alarm type items: 1 movement, 2 sound, 3 people, 11 cry. Never gives a null list.
 */
public class AlarmEventConfig {

    private List<Integer> eventList = new ArrayList<>();

    public List<Integer> getEventList() {
        return eventList;
    }

    public void setEventList(List<Integer> eventList) {
        this.eventList = eventList == null ? new ArrayList<>() : eventList;
    }
}
