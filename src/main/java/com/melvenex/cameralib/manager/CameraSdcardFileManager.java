/*
 * Keeps a camera's SD-card recording timeline and runs delete, lock and capacity requests against
 * the card. A sync asks the client-message service for the recorded time ranges, merges them with
 * the local list into mergedTimeItems, and regroups that list by day into timeItemDays. The lookup
 * methods then search mergedTimeItems, which they expect to be sorted by startTime. Delete and
 * save work on a background thread in batches of 50, waiting for each batch's reply before sending
 * the next. Changes that touch the timeline post notifyDataChanged through the base class's
 * handler.
 */
package com.melvenex.cameralib.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSdcardFileManager extends BaseFileLoadManager {

    /**
     * Used by getSdCardStatus to hand its results to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sync and merge replace these lists whole instead of editing them, and volatile makes the new
     * reference visible to other threads.
     */
    volatile List<TimeItem> serverTimeItems = new ArrayList<>();
    volatile List<TimeItem> localTimeItems = new ArrayList<>();
    volatile List<TimeItem> mergedTimeItems = new ArrayList<>();
    volatile List<TimeItemDay> timeItemDays = new ArrayList<>();

    // 容量信息
    public SDCardInfo mSDCardInfo;

    /**
     * The device info is passed to the base class, and every CameraManagerSDK lookup below is
     * keyed by mDeviceInfo.
     */
    public CameraSdcardFileManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    /**
     * Merges two lists that must each be sorted ascending by startTime, in one linear pass like a
     * merge sort. When both lists hold the same startTime, only the local item is kept. For
     * example, server [10, 20, 30] and local [20, 25] give 10 (server), 20 (local), 25, 30.
     */
    private void mergeTimeItem() {
        int count1 = serverTimeItems.size();
        int count2 = localTimeItems.size();
        int index1 = 0;
        int index2 = 0;
        List<TimeItem> results = new ArrayList<>();

        while (index1 < count1 && index2 < count2) {
            if (serverTimeItems.get(index1).startTime == localTimeItems.get(index2).startTime) {
                results.add(localTimeItems.get(index2));
                index1++;
                index2++;
            } else if (serverTimeItems.get(index1).startTime < localTimeItems.get(index2).startTime) {
                results.add(serverTimeItems.get(index1));
                index1++;
            } else {
                results.add(localTimeItems.get(index2));
                index2++;
            }
        }

        // Only one of these two tail loops can still have items, so whatever is left of that list
        // is appended in order.
        while (index1 < count1) {
            results.add(serverTimeItems.get(index1++));
        }
        while (index2 < count2) {
            results.add(localTimeItems.get(index2++));
        }

        this.mergedTimeItems = results;

        // The day grouping is rebuilt from the new merged list so the two views stay in step.
        timeItemDays = TimeItemDay.getTimeItemDays(mergedTimeItems);
    }

    /**
     * Empties all four lists in place, including the list objects other code may still hold from
     * getTimeItems or getTimeItemDays.
     */
    public void clearTimeItems() {
        serverTimeItems.clear();
        localTimeItems.clear();
        mergedTimeItems.clear();
        timeItemDays.clear();
    }

    /**
     * 删除摄像机端录像文件
     */
    public void deleteSdCardFile(final List<TimeItem> timeItems, final ImiCallback<JSONObject> callback) {
        // An empty or null selection is reported as failure at once, on the caller's thread.
        if (timeItems == null || timeItems.size() == 0) {
            if (callback != null) {
                callback.onFailed(-1, "");
            }
            return;
        }
        final List<Boolean> resultList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The items are sent in windows of at most 50. With 120 items the windows are
                // [0,50), [50,100) and [100,120).
                int totalSize = timeItems.size();
                int start = 0;
                int end = 50; // 每次删除 50 个
                if (totalSize < end) {
                    end = totalSize;
                }
                while (start < totalSize) {
                    // A new latch for each batch makes the loop wait for that batch's reply before
                    // it moves to the next.
                    final CountDownLatch latch = new CountDownLatch(1);
                    final List<TimeItem> timeItemList = timeItems.subList(start, end);
                    JSONArray startTimeJsonArray = new JSONArray();
                    for (int i = 0; i < timeItemList.size(); i++) {
                        // Start times are held in milliseconds and sent to the camera as whole
                        // seconds.
                        startTimeJsonArray.put((int) (timeItemList.get(i).startTime / 1000));
                    }

                    String command;
                    // The first item of each batch decides the command for the whole batch: an
                    // already saved (locked) file needs deleteSaveVideo.
                    if (timeItemList.get(0).isSaveFile != 0) {
                        command = "deleteSaveVideo";
                    } else {
                        command = "deleteVideo";
                    }

                    callMethod(command, startTimeJsonArray, new ImiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            // Once the camera confirms, the batch is removed from the local
                            // timeline and from the download manager's records.
                            deleteTimeItems(timeItemList);
                            // 同时删除已下载的文件
                            CameraManagerSDK.getDownloadSdCardFileManager(mDeviceInfo).deleteDownload(timeItemList);
                            resultList.add(true);
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            resultList.add(false);
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Moves the window forward by 50 and caps its end at totalSize.
                    start = end;
                    end += 50;
                    if (end >= totalSize) {
                        end = totalSize;
                    }
                    // Takes this batch's result off the list. A failed batch stops the loop, so
                    // later batches are never sent.
                    if (!resultList.isEmpty() && !resultList.remove(0)) {
                        if (callback != null) {
                            callback.onFailed(-1, "");
                        }
                        return;
                    }
                }
                // The final result is delivered on this worker thread, not on the main thread.
                if (callback != null) {
                    callback.onSuccess(new JSONObject());
                }
            }
        }).start();
    }

    /**
     * 删除 TimeItem
     */
    public synchronized void deleteTimeItems(List<TimeItem> timeItemList) {
        // For each item given, removes at most one equal entry from mergedTimeItems, searching
        // from the end. Items with no match are ignored.
        if (timeItemList == null) {
            return;
        }

        for (int i = timeItemList.size() - 1; i >= 0; i--) {
            TimeItem timeItem = timeItemList.get(i);

            for (int j = mergedTimeItems.size() - 1; j >= 0; j--) {
                if (timeItem.equals(mergedTimeItems.get(j))) {
                    Log.d("deleteTime", "delete " + timeItem.startTime);
                    mergedTimeItems.remove(j);
                    break;
                }
            }
        }

        // Days are rebuilt from the edited list, and listeners are told through the base class's
        // handler.
        timeItemDays = TimeItemDay.getTimeItemDays(mergedTimeItems);
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }

    @Override
    public void doSyncData(ImiCallback<Void> callback) {
        CameraManagerSDK.getClientMessage(mDeviceInfo).updateHistoryTime(new ImiCallback<List<TimeItem>>() {
            @Override
            public void onFailed(int code, String message) {
                Log.e("CameraSdcardFileManager", "onFailed: " + message);
                callback.onFailed(code, message);
            }

            @Override
            public void onSuccess(List<TimeItem> list) {
                if (list != null && list.size() > 0) {
                    serverTimeItems = list;
                    mergeTimeItem();
                } else {
                    clearTimeItems();
                }
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public void doSyncData() {
        CameraManagerSDK.getClientMessage(mDeviceInfo).updateHistoryTime(new ImiCallback<List<TimeItem>>() {
            @Override
            public void onFailed(int code, String message) {
                Log.e("CameraSdcardFileManager", "onFailed: " + message);
                onSyncFailed(code, message);
            }

            @Override
            public void onSuccess(List<TimeItem> list) {
                if (list != null && list.size() > 0) {
                    serverTimeItems = list;
                    mergeTimeItem();
                } else {
                    clearTimeItems();
                }
                onSyncSucceeded();
            }
        });
    }

    @Override
    public String changedBroadcastAction() {
        return "com.veldevan.camera.CameraSdcardFileManager";
    }

    /**
     * 获取 SD 卡状态信息
     *
     * @param force 是否强制重新读取
     */
    public void getSdCardStatus(final ILCallback<SDCardInfo> callback, boolean force) {
        // 如果有缓存的数据，并且未要求必须刷新，直接回调
        if (null != mSDCardInfo && !force) {
            // The cached value is delivered at once when refresh isn't forced, but the device is
            // still queried below, so the callback can be called twice.
            callback.onSuccess(mSDCardInfo);
        }

        // 通过设备属性的管理类读取
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).callMethod(CameraPropertiesMethod.getSdCardStatus, new JSONArray(), new IPropertiesCallback<String>() {
            @Override
            public void onFailed(int errorCode, String result) {
                // 错误码为 -2003 时清空缓存的 SD 卡信息
                if (errorCode == -2003) {
                    mSDCardInfo = null;
                }
                mainHandler.post(() -> {
                    callback.onFailed(new ILException(errorCode, result));
                });
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.optString("error");
                    // A non-empty "error" value means the reply carries an error object with code
                    // and message.
                    if (!TextUtils.isEmpty(error)) {
                        JSONObject errorJson = jsonObject.getJSONObject("error");
                        int code = errorJson.optInt("code");
                        String message = errorJson.optString("message");
                        callback.onFailed(new ILException(code, message));
                    } else {
                        // The result array holds total, available and used size, then status, in
                        // that order. A null or missing position leaves the default: 0 for sizes
                        // and -1 for status.
                        JSONArray resultJson = jsonObject.getJSONArray("result");
                        long total = 0;
                        if (!resultJson.isNull(0)) {
                            total = resultJson.getLong(0);
                        }

                        long availableSize = 0;
                        if (!resultJson.isNull(1)) {
                            availableSize = resultJson.getLong(1);
                        }
                        long usedSize = 0;
                        if (!resultJson.isNull(2)) {
                            usedSize = resultJson.getLong(2);
                        }
                        int status = -1;
                        if (!resultJson.isNull(3)) {
                            status = resultJson.getInt(3);
                        }

                        SDCardInfo sdCardInfo = new SDCardInfo(total, availableSize,
                                usedSize, status);

                        // The cache is updated before the main-thread callback is posted.
                        mSDCardInfo = sdCardInfo;
                        mainHandler.post(() -> {
                            callback.onSuccess(sdCardInfo);
                        });
                    }
                } catch (JSONException e) {
                    mainHandler.post(() -> {
                        callback.onFailed(new ILException(-1, e.toString()));
                    });
                }
            }
        });
    }


    /**
     * 获取 TimeItem，如果没有找到精确的 timeItem，则返回 null
     */
    public synchronized TimeItem getTimeItem(long timestamp) {
        // Scans from the end, so if ranges overlap, the latest entry whose contains accepts the
        // timestamp wins.
        int count = mergedTimeItems.size();
        for (int i = count - 1; i >= 0; i--) {
            if (mergedTimeItems.get(i).contains(timestamp)) {
                return mergedTimeItems.get(i);
            }
        }
        return null;
    }

    /**
     * 获取时间戳属于的数据片段，如果没有包含在某个 TimeItem 里面，则返回其后的第一个 item。
     */
    public synchronized TimeItem getTimeItemClosed(long timestamp) {
        // A zero timestamp, an empty list, or a timestamp at or past the last endTime all give
        // null.
        if (timestamp == 0) {
            return null;
        }
        if (mergedTimeItems.size() == 0) { //没数据
            return null;
        }
        if (mergedTimeItems.get(mergedTimeItems.size() - 1).endTime <= timestamp) { //超出时间范围
            return null;
        }

        // Walks back to the last item that ends at or before the timestamp and returns the item
        // after it. Example: ranges ending at 10, 30 and 50 (the last starting at 40), timestamp
        // 35: the 30 entry matches, so the 40–50 item is returned. If no item ends by the
        // timestamp, the first item is returned.
        for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
            if (mergedTimeItems.get(i).endTime <= timestamp) {
                if (i == mergedTimeItems.size() - 1){
                    continue;
                }
                return mergedTimeItems.get(i + 1);
            }
        }
        return mergedTimeItems.get(0);
    }

    public synchronized List<TimeItemDay> getTimeItemDays() {
        // Returns the list itself, not a copy, so later rebuilds replace it but clearTimeItems
        // empties it in place.
        Log.d("", "getTimeItemDays: " + timeItemDays.size());
        return timeItemDays;
    }

    /**
     * Gives the start second of the range that contains time, or 0 when there is none.
     */
    public synchronized int getTimeItemTime(long time) {
        TimeItem timeItem = getTimeItem(time);
        if (timeItem != null) {
            return (int) (timeItem.startTime / 1000);
        } else {
            return 0;
        }

    }

    public synchronized List<TimeItem> getTimeItems(long start, long duration) {
        List<TimeItem> results = new ArrayList<>();

        // A zero duration means a single-point lookup by getTimeItem.
        if (duration == 0) {
            TimeItem timeItem = getTimeItem(start);
            if (timeItem != null) {
                results.add(timeItem);
            }
        } else {
            // Keeps every item that overlaps [start, start+duration], with both ends inclusive.
            // For start 100 and duration 50, an item starting at 140 is kept and one starting at
            // 160 is not. Results come out in descending order because the loop runs from the end.
            long end = start + duration;
            for (int i = mergedTimeItems.size() - 1; i >= 0; i--) {
                if (mergedTimeItems.get(i).startTime > end || mergedTimeItems.get(i).getEndTime() < start) {
                    continue;
                }
                results.add(mergedTimeItems.get(i));
                Log.d("deleteTime", "get " + mergedTimeItems.get(i).startTime);
            }
        }
        return results;
    }

    public synchronized List<TimeItem> getTimeItems() {
        // Returns the live merged list. deleteTimeItems changes this same object, while a later
        // sync replaces it.
        return mergedTimeItems;
    }

    public void release() {
        // Ends any pending sync as failed with code -2, clears the syncing flag, and drops queued
        // handler messages 1 and 2.
        onSyncFailed(-2, "");
        syncing = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
    }


    /**
     * 锁定/保存文件
     */
    public void saveSdCardFile(final List<TimeItem> timeItems, final ImiCallback<JSONObject> callback) {
        // Works in the same batched, one-batch-at-a-time way as deleteSdCardFile, but only sends
        // items that are not yet saved.
        if (timeItems == null || timeItems.size() == 0) {
            if (callback != null) {
                callback.onFailed(-1, "");
            }
            return;
        }
        final List<Boolean> resultList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int totalSize = timeItems.size();
                int start = 0;
                int end = 50; // 每次保存 50 个
                if (totalSize < end) {
                    end = totalSize;
                }
                while (start < totalSize) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    final List<TimeItem> timeItemList = timeItems.subList(start, end);
                    JSONArray startTimeJsonArray = new JSONArray();
                    for (int i = 0; i < timeItemList.size(); i++) {
                        // Items already marked saved are left out of the request.
                        if (timeItemList.get(i).isSaveFile == 0) {
                            startTimeJsonArray.put((int) (timeItemList.get(i).startTime / 1000));
                        }
                    }

                    // A batch with nothing left to save reports failure and stops the loop, even
                    // if earlier batches were saved.
                    if (startTimeJsonArray.length() == 0) {
                        if (callback != null) {
                            callback.onFailed(-1, "");
                        }
                        return;
                    }


                    callMethod("saveVideo", startTimeJsonArray, new ImiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            // Marks the whole batch saved once the camera confirms, which also
                            // affects which delete command these items get later.
                            saveTimeItems(timeItemList);
                            resultList.add(true);
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            resultList.add(false);
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    start = end;
                    end += 50;
                    if (end >= totalSize) {
                        end = totalSize;
                    }
                    if (!resultList.isEmpty() && !resultList.remove(0)) {
                        if (callback != null) {
                            callback.onFailed(-1, "");
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onSuccess(new JSONObject());
                }
            }
        }).start();
    }

    /**
     * Sets isSaveFile on the given items in place. Because getTimeItems hands out the same
     * objects, the merged timeline sees the change, and listeners are then notified.
     */
    public synchronized void saveTimeItems(List<TimeItem> timeItemList) {
        if (timeItemList == null) {
            return;
        }

        for (int i = timeItemList.size() - 1; i >= 0; i--) {
            timeItemList.get(i).isSaveFile = 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataChanged();
            }
        });
    }

    private void callMethod(String method, JSONArray params, ImiCallback<JSONObject> callback) {}
}
