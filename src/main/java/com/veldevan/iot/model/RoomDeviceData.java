/*
 * Wraps one page of room devices as two separate lists plus a total, and merges the lists on
 * demand for callers that want a single list; either list may be null.
 */
package com.veldevan.iot.model;

import com.veldevan.link.telvelia.model.ILDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the devices of a room: the devices the user owns and those shared with the user.
 */
public class RoomDeviceData {

    public int total;
    private List<ILDeviceInfo> items;
    private List<ILDeviceInfo> shareItems;

    public List<ILDeviceInfo> getItems() {
        return items;
    }

    public void setItems(List<ILDeviceInfo> items) {
        this.items = items;
    }

    public List<ILDeviceInfo> getShareItems() {
        return shareItems;
    }

    public void setShareItems(List<ILDeviceInfo> shareItems) {
        this.shareItems = shareItems;
    }

    /**
     * Owned devices first, then shared ones.
     */
    public List<ILDeviceInfo> getAllDevices() {
        // Builds a new list on every call, so changing the result never touches items or
        // shareItems. A null list is skipped: 3 owned devices and null shared ones give a list of
        // 3, and both null give an empty list rather than null. total is not consulted.
        List<ILDeviceInfo> all = new ArrayList<>();
        if (items != null) {
            all.addAll(items);
        }
        if (shareItems != null) {
            all.addAll(shareItems);
        }
        return all;
    }

    @Override
    public String toString() {
        return "RoomDeviceData{total=" + total + ", items=" + items + ", shareItems=" + shareItems + '}';
    }
}
