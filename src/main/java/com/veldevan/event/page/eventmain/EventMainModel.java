/*
 * Holds the event main page's state: the selected events, the tab index, calendar days, the
 * current month and a hidden flag. It also builds the device tab list from the common device
 * manager. getCurrentEventDevice reads that list, and both methods reset eventTabIndex to 0
 * whenever it falls outside the list, so the stored index stays in range after the device set
 * shrinks.
 */
package com.veldevan.event.page.eventmain;

import android.util.Log;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.model.EventDevice;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class EventMainModel {
    private static final String TAG = "EventMainPage";

    /**
     * Created empty in the constructor, so callers never see null here unless it is reassigned.
     */
    public List<EventItemInfo> selectEventsData;

    public int eventTabIndex;

    public List<CalendarDay> eventDateList;

    public int currentMonth;

    /**
     * Starts as true until setHidden changes it.
     */
    public boolean isHidden = true;

    public EventMainModel() {
        eventDateList = new ArrayList<>();
        selectEventsData = new ArrayList<>();
    }

    /**
     * 拿到当前选项的设备信息
     */
    public EventDevice getCurrentEventDevice() {
        List<EventDevice> eventDeviceList = getEventDeviceList();
        // Returns null when no device has events, so callers must handle a null device.
        if (eventDeviceList.isEmpty()) {
            Ilog.e(TAG, "event device list is empty!");
            return null;
        }
        // An out-of-range index is reset and stored. For example, index 3 with two tabs returns
        // the first device, and later calls start from 0.
        if (eventDeviceList.size() <= eventTabIndex) {
            eventTabIndex = 0;
        }
        return eventDeviceList.get(eventTabIndex);
    }

    /**
     * 根据设备是否有事件确定是否显示该设备的事件tab
     */
    public synchronized List<EventDevice> getEventDeviceList() {

        // The list is rebuilt on every call. Only non-null devices whose category key has events
        // get a tab, and each tab copies name, nickname, id, model, RN flag, share and online
        // state.
        List<DeviceInfo> detailInfoList = IndependentHelper.getCommDeviceManager().getDevList();
        List<EventDevice> tabInfoList = new ArrayList<>();
        for (int i = 0; i < detailInfoList.size(); i++) {
            EventDevice tabInfo = new EventDevice();
            DeviceInfo deviceInfo = detailInfoList.get(i);
            if (deviceInfo != null && IMIEventManager.getInstance().hasEvents(deviceInfo.getCategoryKey())) {
                tabInfo.setDeviceName(deviceInfo.getDeviceName());
                tabInfo.setNickName(deviceInfo.getNickName());
                tabInfo.setDeviceId(deviceInfo.getDeviceId());
                tabInfo.setModel(deviceInfo.getModel());
                tabInfo.setUseRn(deviceInfo.isUseRn());
                tabInfo.setShare(deviceInfo.getShare());
                tabInfo.setOnline(deviceInfo.getOnline());
                tabInfoList.add(tabInfo);
            }
        }
        // The check flag is set only when there is more than one tab, so a single tab stays
        // unchecked.
        if (tabInfoList.size() > 1) {
            Log.d("EventMainModel", "tabInfoList: " + tabInfoList);
            if (tabInfoList.size() > eventTabIndex) {
                tabInfoList.get(eventTabIndex).setCheck(true);
            } else {
                eventTabIndex = 0;
                tabInfoList.get(0).setCheck(true);
            }
        }
        return tabInfoList;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }
}
