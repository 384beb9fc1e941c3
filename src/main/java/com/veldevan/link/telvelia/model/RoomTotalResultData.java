/*
 * A page of rooms: total and shareDevice are public counters, and items is reached through its
 * accessors and stays null until it is set.
 */
package com.veldevan.link.telvelia.model;

import java.util.List;

/**
 * The room list with the counts of all devices and of devices shared with the account.
 */
public class RoomTotalResultData {
    public int total;
    public int shareDevice;
    private List<RoomBean> items;

    public List<RoomBean> getItems() {
        // Returns the stored list itself, so changes a caller makes to it show here.
        return items;
    }

    public void setItems(List<RoomBean> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "RoomTotalResultData{" +
                "total=" + total +
                ", shareDevice=" + shareDevice +
                ", items=" + items +
                '}';
    }
}
