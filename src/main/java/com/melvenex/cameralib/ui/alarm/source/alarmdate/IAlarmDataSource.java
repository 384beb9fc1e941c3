/*
 * Contract of an alarm source: loading fills a kept list, getAlarmItemList filters it by type, and
 * removeAll and clear shrink it. The results of each load arrive through AlarmDataCallback.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

/**
 * Where a camera's alarm list comes from (AlarmDataSourceFactory picks one). Loaded alarms are
 * kept, newest first, until removed.
 */
public interface IAlarmDataSource {

    /** Type code meaning "every type" for {@link #getAlarmItemList(int)} (so is 0). */
    int TYPE_ALL = 100;

    /**
     * Loads up to {@code limit} alarms between {@code timeStart} and {@code timeEnd} (seconds)
     * and adds them to the kept list.
     */
    void loadDataSource(long timeStart, long timeEnd, int limit, AlarmDataCallback callback);

    /** The kept alarms of {@code alarmType}, or all of them for 0 / TYPE_ALL. */
    List<AlarmItem> getAlarmItemList(int alarmType);

    /**
     * Drops the given alarms from the kept list; the cloud source ignores a null list.
     */
    void removeAll(List<AlarmItem> items);

    void clear();

    interface AlarmDataCallback {
        void onSuccess(List<AlarmItem> data);

        void onFailed(int code, String msg);
    }
}
