/*
 * Holds the detail page's shared state as public fields that the activity writes directly, and
 * maps currentIndex to an item in the manager's event list.
 */
package com.veldevan.event.page.eventdetail;

import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventManager;
import com.fentaria.loglib.Ilog;

public class EventDetailModel {

    private static final String TAG = "EventDetailPage";

    public int currentIndex;
    /**
     * 判断是否刚刚删除过
     */
    public boolean isDelete;

    public boolean isFirstLoad;// 第一次加载判断

    /**
     * Returns null for an empty list or an index at or past the end, for example index 5 in a list
     * of 5.
     */
    public EventItemInfo getCurrentEventDevice() {
        if (IMIEventManager.getInstance().getEventsData().isEmpty()) {
            Ilog.e(TAG, "event device list is empty!");
            return null;
        }
        if (IMIEventManager.getInstance().getEventsData().size() <= currentIndex) {
            return null;
        }
        return IMIEventManager.getInstance().getEventsData().get(currentIndex);
    }

}
