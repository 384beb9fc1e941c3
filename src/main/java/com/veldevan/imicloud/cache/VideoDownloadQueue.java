/*
 * Keeps VideoTaskItems in a synchronized list in arrival order. Pending and running items are told
 * apart only by their task state, and an item leaves only through remove.
 */
package com.veldevan.imicloud.cache;

import com.veldevan.imicloud.cache.model.VideoTaskItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads waiting and running, in the order they were asked for.
 */
public class VideoDownloadQueue {

    private final List<VideoTaskItem> items = new ArrayList<>();

    public synchronized void offer(VideoTaskItem item) {
        // contains uses the item's equals, so an item already queued keeps its place and is not
        // added twice.
        if (item != null && !items.contains(item)) items.add(item);
    }

    public synchronized boolean remove(VideoTaskItem item) {
        return items.remove(item);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized int getDownloadingCount() {
        int n = 0;
        for (VideoTaskItem item : items) {
            // States 2 to 4 inclusive count as running; items with higher states stay listed but
            // are neither counted here nor returned by peekPendingTask.
            if (item.getTaskState() >= 2 && item.getTaskState() <= 4) n++;
        }
        return n;
    }

    /**
     * The first download not yet running, or null.
     */
    public synchronized VideoTaskItem peekPendingTask() {
        for (VideoTaskItem item : items) {
            if (item.getTaskState() < 2) return item;
        }
        return null;
    }
}
