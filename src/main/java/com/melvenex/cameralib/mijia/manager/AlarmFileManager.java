/*
 * Holds a list of AlarmItem objects under this object's lock: setAlarmItems replaces it,
 * addAlarmItems appends alarms not yet present, removeAll drops some, and getAlarItem scans it for
 * an exact time match. Readers get a copy of the list, so later changes do not show in a list
 * already handed out.
 */
package com.melvenex.cameralib.mijia.manager;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of one camera that the alarm pages have loaded, kept in memory so the local video
 * player can find the alarm a video belongs to by its time ({@link #getAlarItem(long)}).
 */
public class AlarmFileManager {

    private final DeviceInfo mDeviceInfo;
    private final List<AlarmItem> mAlarmItems = new ArrayList<>();

    public AlarmFileManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /** Replaces the kept alarms. */
    public synchronized void setAlarmItems(List<AlarmItem> items) {
        mAlarmItems.clear();
        if (items != null) {
            // The given list is copied, so later changes to the caller's list do not reach this
            // one.
            mAlarmItems.addAll(items);
        }
    }

    /** Adds alarms not kept yet. */
    public synchronized void addAlarmItems(List<AlarmItem> items) {
        if (items == null) {
            return;
        }
        for (AlarmItem item : items) {
            // Duplicates are judged by AlarmItem.equals; null entries are skipped.
            if (item != null && !mAlarmItems.contains(item)) {
                mAlarmItems.add(item);
            }
        }
    }

    public synchronized void removeAll(List<AlarmItem> items) {
        if (items != null) {
            // Removal also goes by AlarmItem.equals, and removes every equal entry.
            mAlarmItems.removeAll(items);
        }
    }

    public synchronized List<AlarmItem> getAlarmItemList() {
        return new ArrayList<>(mAlarmItems);
    }

    /** The alarm that happened at {@code time} (ms), or null. */
    public synchronized AlarmItem getAlarItem(long time) {
        for (AlarmItem item : mAlarmItems) {
            // Exact millisecond match; when several alarms share a time, the first in list order
            // is returned.
            if (item.time == time) {
                return item;
            }
        }
        return null;
    }
}
