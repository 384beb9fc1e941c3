/*
 * Keeps a camera's SD card recording timeline and storage status, and reports them to callers. Day
 * history is fetched from the device client as segments, turned into sorted TimeItem records and
 * stored in mergedTimeItems, which the lookup methods search by timestamp. Two separately filled
 * lists can also be merged into that same field, with per-day groups derived from the result. SD
 * card status is refreshed from cloud properties, cached in mSDCardInfo and delivered to callers
 * on the main thread. Sync lifecycle, timeouts and change broadcasts come from the base class.
 */
package com.melvenex.cameralib.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.model.TimeSegmentedItem;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

public class ALCameraSdcardFileManager extends BaseFileLoadManager {

    /**
     * Last status built by getSdCardStatus; null until its first successful refresh.
     */
    public SDCardInfo mSDCardInfo;

    /**
     * Inputs to mergeTimeItem; each must already be sorted by ascending start time for the merge
     * to stay ordered.
     */
    volatile List<TimeItem> firstTimeItems = new ArrayList<>();
    volatile List<TimeItem> secondTimeItems = new ArrayList<>();
    /**
     * Current timeline searched by the lookups; it is replaced by reference, so volatile makes the
     * new list visible to other threads.
     */
    volatile List<TimeItem> mergedTimeItems = new ArrayList<>();
    volatile List<TimeItemDay> timeItemDays = new ArrayList<>();

    /**
     * Moves callback delivery off whatever thread the property layer reports on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public ALCameraSdcardFileManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public String changedBroadcastAction() {
        return "com.veldevan.camera.al.CameraSdcardFileManager";
    }

    /**
     * Returns the first and last epoch millisecond of the date in the system zone; LocalTime.MAX
     * truncates to 23:59:59.999, so the pair spans one day minus one millisecond.
     */
    private long[] getLocalDateStartTime(LocalDate date) {
        LocalDateTime start = LocalDateTime.of(date, LocalTime.MIN);
        LocalDateTime end = LocalDateTime.of(date, LocalTime.MAX);
        long startMillis = start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long endMillis = end.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return new long[]{startMillis, endMillis};
    }

    // Merges both lists sorted by start time; on equal start times the second list's item wins.
    private void mergeTimeItem(){
        // Example: first starts [10, 30] and second starts [20, 30] give 10, 20, 30, with the
        // single 30 taken from the second list.
        List<TimeItem> mergedTimeItemTempList = new ArrayList<>();
        int firstTimeItemsIndex =0;
        int secondTimeItemsIndex =0;
        int firstTimeItemsSize = firstTimeItems.size();
        int secondTimeItemsSize = secondTimeItems.size();
        while (firstTimeItemsIndex<firstTimeItemsSize && secondTimeItemsIndex<secondTimeItemsSize) {
            if (firstTimeItems.get(firstTimeItemsIndex).startTime == secondTimeItems.get(secondTimeItemsIndex).startTime) {
                mergedTimeItemTempList.add(secondTimeItems.get(secondTimeItemsIndex));
                firstTimeItemsIndex++;
                secondTimeItemsIndex++;
            }else if (firstTimeItems.get(firstTimeItemsIndex).startTime < secondTimeItems.get(secondTimeItemsIndex).startTime) {
                mergedTimeItemTempList.add(firstTimeItems.get(firstTimeItemsIndex));
                firstTimeItemsIndex++;
            }else {
                mergedTimeItemTempList.add(secondTimeItems.get(secondTimeItemsIndex));
                secondTimeItemsIndex++;
            }
        }
        while (firstTimeItemsIndex<firstTimeItemsSize){
            mergedTimeItemTempList.add(firstTimeItems.get(firstTimeItemsIndex));
            firstTimeItemsIndex++;
        }
        while (secondTimeItemsIndex<secondTimeItemsSize){
            mergedTimeItemTempList.add(secondTimeItems.get(secondTimeItemsIndex));
            secondTimeItemsIndex++;
        }
        // The reference is swapped rather than the old list being mutated, so lists handed out
        // earlier by getTimeItems are left as they were.
        mergedTimeItems = mergedTimeItemTempList;
        timeItemDays = TimeItemDay.getTimeItemDays(mergedTimeItems);
    }

    /**
     * Empties the current lists in place, so a list previously returned by getTimeItems or
     * getTimeItemDays is emptied too.
     */
    public void clearTimeItems() {
        firstTimeItems.clear();
        secondTimeItems.clear();
        mergedTimeItems.clear();
        timeItemDays.clear();
    }


    /**
     * Splits the millisecond range into steps of timeFlag minutes and always keeps the end point.
     * Example: start "0", end "150000", timeFlag 1 gives 0, 60000, 120000 and then 150000. Either
     * string that is not a long throws NumberFormatException.
     */
    public List<String> getIntervalTimeList(String startTime, String endTime, int timeFlag) {


        Date startDate = TimeUtils.millis2Date(Long.parseLong(startTime));
        Date endDate = TimeUtils.millis2Date(Long.parseLong(endTime));
        List<String> timeList = new ArrayList<>();
        while (startDate.getTime() <= endDate.getTime()) {
            timeList.add(String.valueOf(startDate.getTime()));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.MINUTE, timeFlag);
            // When the next step passes the end, the end itself is added unless the current point
            // already equals it; the step still advances so the loop exits.
            if (calendar.getTime().getTime() > endDate.getTime()) {
                if (!startDate.equals(endDate)) {
                    timeList.add(String.valueOf(endDate.getTime()));
                }
                startDate=calendar.getTime();
            }else {
                startDate=calendar.getTime();
            }
        }



        return timeList;
    }

    /**
     * With a cached value and refresh false, the cache is delivered at once on the caller's thread
     * and the cloud result is delivered again later. Both success and failure of the refresh are
     * posted to the main thread.
     */
    public void getSdCardStatus(ImiCallback<SDCardInfo> callback, boolean refresh) {
        if (mSDCardInfo != null && !refresh) {
            callback.onSuccess(mSDCardInfo);
        }
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).updatePropertyCloud(new IPropertiesCallback<String>() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onSuccess(String s) {
                String totalCapacityString = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getStringProperty(CameraPropertiesMethod.StorageTotalCapacity,"0");
                String freeCapacityString = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getStringProperty(CameraPropertiesMethod.StorageRemainCapacity,"0");
                int status = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);
                // Capacities are read as decimal strings, defaulting to "0", and truncated toward
                // zero; a non-numeric value throws inside this callback, so the caller hears
                // nothing.
                long totalCapacity = (long) Double.parseDouble(totalCapacityString);
                long freeCapacity = (long)Double.parseDouble(freeCapacityString);
                SDCardInfo sdCardInfo = new SDCardInfo(totalCapacity, 0L, freeCapacity, status);
                // The cache is set on the reporting thread before the main-thread post, so a call
                // made meanwhile already sees the new value.
                mSDCardInfo = sdCardInfo;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(sdCardInfo);
                    }
                });
            }
        });

    }


    /**
     * Scans from the end, so when items overlap the one with the highest index containing the time
     * wins; it returns null if none does.
     */
    public synchronized TimeItem getTimeItem(long time) {
        for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
            if (mergedTimeItems.get(i).contains(time)) {
                return mergedTimeItems.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first item ending after the time. Example: items [10-20], [30-40], [50-60]: time
     * 25 gives [30-40], time 5 gives [10-20], and time 60 or more gives null. A time of 0 or an
     * empty list also gives null.
     */
    public TimeItem getTimeItemClosed(long time) {
        if (time == 0) return null;
        if (mergedTimeItems.size() == 0) return null;
        if (mergedTimeItems.get(mergedTimeItems.size() - 1).endTime <= time) {
            return null;
        }
        for (int i = mergedTimeItems.size()-1; i>=0;i--) {
            if (mergedTimeItems.get(i).endTime<=time){
                if (i==mergedTimeItems.size()-1){
                    continue;
                }
                return mergedTimeItems.get(i+1);
            }
        }
        return mergedTimeItems.get(0);
    }

    public synchronized List<TimeItemDay> getTimeItemDays() {
        Log.d("", "getTimeItemDays: " + timeItemDays.size());
        return timeItemDays;
    }

    public synchronized List<TimeItem> getTimeItems() {
        return mergedTimeItems;
    }


    /**
     * Fails any waiting sync callbacks with code -2 and cancels both the periodic tick and the
     * timeout; the interval is left set.
     */
    public void release() {
        onSyncFailed(-2, "");
        syncing = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * Nothing runs here, so a sync started through syncData ends only when the 20-second timeout
     * fails its callbacks with code -2.
     */
    @Override
    public void doSyncData() {

    }

    @Override
    public void doSyncData(ImiCallback<Void> callback) {

    }


    /**
     * Replaces the timeline with one local day of recordings, sorted by TimeItem's natural order.
     * timeItemDays is not rebuilt here, so getTimeItemDays may still describe earlier data.
     */
    public void updateHistoryTimePaged(LocalDate localDate,ILCallback<List<TimeItem>> timeItemsCallback){
        long[] timeStamps = getLocalDateStartTime(localDate);
        // Day bounds are converted from milliseconds to seconds before the request.
        CameraManagerSDK.getClientMessage(mDeviceInfo).updateHistoryTimePaged((timeStamps[0]/1000), (timeStamps[1]/1000), 128, 0, new ILCallback<List<TimeSegmentedItem>>() {
            @Override
            public void onFailed(ILException e) {
                timeItemsCallback.onFailed(e);
            }

            @Override
            public void onSuccess(List<TimeSegmentedItem> timeSegmentedItems) {
                List<TimeItem> timeItemList = new ArrayList<>();
                for (TimeSegmentedItem timeSegmentedItem:timeSegmentedItems){
                    TimeItem timeItem = new TimeItem(timeSegmentedItem.startTime,timeSegmentedItem.endTime);
                    timeItemList.add(timeItem);
                }
                mergedTimeItems = timeItemList;
                Collections.sort(mergedTimeItems);
                timeItemsCallback.onSuccess(mergedTimeItems);
            }
        });
    }



}
