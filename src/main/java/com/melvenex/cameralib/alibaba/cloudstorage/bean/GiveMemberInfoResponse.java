/*
 * A single int holds the gift state; an object with nothing filled in reads 0, the same as
 * unclaimed.
 */
package com.melvenex.cameralib.alibaba.cloudstorage.bean;

/**
 * The device's free cloud-storage gift: consumed is 0 while it is unclaimed, 1 once claimed.
 */
public class GiveMemberInfoResponse {
    private int consumed;

    public int getConsumed() {
        return consumed;
    }

    public void setConsumed(int consumed) {
        this.consumed = consumed;
    }
}
