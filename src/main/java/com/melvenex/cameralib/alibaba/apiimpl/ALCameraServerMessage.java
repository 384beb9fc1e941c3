/*
 * Wraps the IPCManager device calls that query camera events, video records and pictures and that
 * delete them, turning each JSON string response into an ImiCallback or ILCallback result. The
 * "All" methods run on the shared ThreadPool worker. Each of them loops: it sends one asynchronous
 * request, blocks on a fresh CountDownLatch until the request's callback counts it down, and lets
 * that callback decide through isRunning whether to go on. These loops share the instance fields
 * isRunning, pageStart, arrayLength, mArray and mCountDownLatch, and the deletion loops also share
 * static counters, so their progress holds only while one loop runs at a time.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALCameraServerMessage implements ICameraServerMessage {

    /**
     * Compared with groupMode in getAlarmDeviceDataAll(int, ...), and only this value makes that
     * loop rewrite each event's alarmVideoUri.
     */
    public static final int EVENT_VIDEO = 1001;
    public static final int CARD_VIDEO = 1002;
    final String TAG = ALCameraServerMessage.class.getSimpleName();
    /**
     * Page size for the picture loop; a page shorter than this ends paging.
     */
    int pageSize = 100;
    /**
     * Next page index for the paging loops, reset to 0 when a loop or a day window starts and
     * advanced only after a non-empty page.
     */
    int pageStart = 0;
    /**
     * Length of the last page fetched, set to 0 for an empty page, so comparing it with the page
     * size ends paging.
     */
    int arrayLength = 20;
    /**
     * Collects the rows from every page; a new array is created at each loop start and handed
     * whole to the caller's onSuccess.
     */
    JSONArray mArray;
    /**
     * Recreated with count 1 before each request, because a CountDownLatch cannot be reset; the
     * request callback counts it down to wake the worker thread.
     */
    CountDownLatch mCountDownLatch;
    /**
     * Loop condition for every paging and deletion loop; callbacks clear it when the work is
     * finished or a request fails.
     */
    boolean isRunning = false;
    /**
     * Pictures deleted so far, mNeedDeletePicNum is the total to delete and mEndDelectPicOffset is
     * the exclusive end of the current slice; being static, they are shared by all instances.
     */
    private static int mDeletePicNum;
    private static int mNeedDeletePicNum;
    private static int mEndDelectPicOffset;
    /**
     * Exclusive end index of the current video slice in deleteVideoDataAll.
     */
    private static int endDelectOffset;
    private static int mDeleteVedioNum, mNeedDeleteNum;

    /**
     * Reports the server's "deletedCount" on success. An empty response counts as 0 deleted.
     */
    private void deleteVideoData(String deviceId, List<String> videoId, final ImiCallback<Integer> callback) {
        // Sends one batch of ids to the device; deleteVideoDataAll calls this once per slice of at
        // most 99 ids.
        IPCManager.getInstance().getDevice(deviceId).batchDeleteDevVideoFiles(videoId, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "deleteVideoData: onFailure" + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "onResponse: deleteVideoData --> " + response);
                if (TextUtils.isEmpty(response)) {
                    callback.onSuccess(0);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws if "deletedCount" is missing or not numeric, so a body without
                    // it reaches onFailed with code 0 instead of -1.
                    int deleteCount = jsonObject.getInt("deletedCount");
                    callback.onSuccess(deleteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(0, " e" + e);
                }
            }
        });
    }

    /**
     * 分页 获取 事件
     *
     * @param timeStart 开始时间 13位时间戳
     * @param deviceId  设备id
     * @param timeEnd   结束时间 13位时间戳
     * @param pageStart 页码
     * @param limit     一页加载的数据
     **/
    final void getEventAlarmData(String typeStr, long timeStart, String deviceId, long timeEnd, int pageStart, int limit, final ImiCallback<JSONArray> callback) {
        // typeStr must parse as an int, or NumberFormatException is thrown before any request is
        // made. An empty response, or a body without "eventList", reports failure.
        IPCManager.getInstance().getDevice(deviceId).queryEventLst(timeStart, timeEnd, Integer.parseInt(typeStr), pageStart, limit, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailure: " + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onResponse: getEventAlarmData --> " + response);
                if (TextUtils.isEmpty(response)) {
                    callback.onFailed(-1, "empty response");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONArray throws when "eventList" is absent or not an array, which the
                    // catch reports as failure.
                    JSONArray recordFileList = jsonObject.getJSONArray("eventList");
                    callback.onSuccess(recordFileList);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    /**
     * 分页 获取 视频
     *
     * @param timeStart 开始时间 13位时间戳
     * @param deviceId  设备id
     * @param timeEnd   结束时间 13位时间戳
     **/
    final void getVodAlarmData(String typeStr, long timeStart, String deviceId, long timeEnd, int page, int limit, final ImiCallback<JSONArray> callback) {
        // A non-numeric typeStr throws NumberFormatException before any request is sent.
        int type = Integer.parseInt(typeStr);
        // The 13-digit millisecond bounds are divided by 1000 and cast to int seconds, so 5500 ms
        // becomes 5.
        IPCManager.getInstance().getDevice(deviceId).queryVideoLst(type, (int) (timeStart / 1000), (int) (timeEnd / 1000), 99, page, limit, true, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailure: " + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "onResponse: getVodAlarmData --> " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray recordFileList = jsonObject.getJSONArray("recordFileList");
                    callback.onSuccess(recordFileList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends, in order, only the elements of secondArr that are JSON objects; other elements are
     * skipped. A null or empty secondArr leaves arr unchanged.
     */
    public static void joinJSONArray(JSONArray arr, JSONArray secondArr) {
        if (secondArr == null || secondArr.length() == 0) {
            return;
        }
        for (int i = 0; i < secondArr.length(); i++) {
            JSONObject obj = secondArr.optJSONObject(i);
            if (obj != null) {
                arr.put(obj);
            }
        }
    }
    /**
     * Only a non-empty response holding "pictureList" reports success. Otherwise the failure
     * callback runs.
     */
    private void queryDevPictureFileList(String deviceId, long startTime, long endTime, int page, int pageSize, int type, int flag, final ImiCallback<JSONArray> callback) {
        // Unlike getVodAlarmData, startTime and endTime are passed on unconverted.
        IPCManager.getInstance().getDevice(deviceId).queryDevPictureFileList(startTime, endTime, 0, page, pageSize, type, flag, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "queryDevPictureFileList onFailure: --> " + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryDevPictureFileList onResponse:  --> " + response);
                if (TextUtils.isEmpty(response)) {
                    callback.onFailed(-1, "empty response");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray pictureList = jsonObject.getJSONArray("pictureList");
                    if (pictureList != null) {
                        callback.onSuccess(pictureList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void deleteAllDevPictureFileByID(String did, int pagesize, List<String> fileIdList, final ImiCallback<Integer> callback) {
        // Deletes fileIdList in slices of pagesize ids and waits for each slice before sending the
        // next; with 250 ids and pagesize 100 the slices are [0,100), [100,200) and [200,250).
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            isRunning = true;
            mNeedDeletePicNum = fileIdList.size();
            mDeletePicNum = 0;
            List<String> fileList = new ArrayList<>();
            Ilog.e(TAG, "deleteAllDevPictureFileByIDstart");
            while (isRunning) {
                // The slice end is clamped to the list size, so the last slice may be short.
                mEndDelectPicOffset = mDeletePicNum + pagesize;
                if (mEndDelectPicOffset > mNeedDeletePicNum) {
                    mEndDelectPicOffset = mNeedDeletePicNum;
                }
                fileList.clear();
                try {
                    // If subList rejects the indices, for example when pagesize is negative, the
                    // exception is only logged and an empty list is still sent.
                    fileList.addAll(fileIdList.subList(mDeletePicNum, mEndDelectPicOffset));
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                mCountDownLatch = new CountDownLatch(1);
                deleteDevPictureFileByID(did, fileList, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int code, String message) {
                        isRunning = false;
                        mCountDownLatch.countDown();
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        // The loop goes on only when the server reports exactly the slice size;
                        // for the slice [100,200), a report of 95 leaves mDeletePicNum at 195, not
                        // 200, so the loop stops.
                        mDeletePicNum += data;
                        // With an empty fileIdList, one request is still sent with an empty list,
                        // and a reported 0 equals the target of 0, which ends with success.
                        if (mDeletePicNum == mNeedDeletePicNum) {
                            isRunning = false;
                        } else if (mDeletePicNum != mEndDelectPicOffset) {
                            isRunning = false;
                        }
                        mCountDownLatch.countDown();
                    }
                });
                try {
                    // Blocks the pool thread until the request callback releases the latch.
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isRunning = false;
                    Ilog.e(TAG, "deleteAllDevPictureFileByID: " + e.toString());
                }
            }
            Ilog.e(TAG, "deleteAllDevPictureFileByID: mDeletePicNum=" + mDeletePicNum);
            if (!isRunning) {
                // Success requires the count to have reached the end of the last slice; after
                // onFailed the count still lags that slice end, so the counts are reported in the
                // failure message.
                if (mDeletePicNum != mEndDelectPicOffset) {
                    callback.onFailed(-1, "error delect=" + mDeletePicNum + ",except=" + mEndDelectPicOffset);
                } else {
                    callback.onSuccess(mDeletePicNum);

                }
            }
        });
    }

    @Override
    public void deleteDevPictureFileByID(String did, List<String> eventId, final ImiCallback<Integer> callback) {
        // Deletes by event id through deleteEventsByids and reads the count from "deleteNum", not
        // the "deleteCount" key used by the by-picture-id variant.
        IPCManager.getInstance().deleteEventsByids(did, eventId, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onFailure: " + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "onResponse: batchDeleteDevPictureFile --> " + response);
                if (TextUtils.isEmpty(response)) {
                    callback.onSuccess(0);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int deleteCount = jsonObject.getInt("deleteNum");
                    callback.onSuccess(deleteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void deleteDevPictureFileByPicID(String did, List<String> fileIdList, final ImiCallback<Integer> callback) {
        // Reads the count from "deleteCount"; a missing key makes getInt throw, which is reported
        // through onFailed.
        IPCManager.getInstance().batchDeleteDevPictureFile(did, fileIdList, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onFailure: " + e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "onResponse: batchDeleteDevPictureFile --> " + response);
                if (TextUtils.isEmpty(response)) {
                    callback.onSuccess(0);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int deleteCount = jsonObject.getInt("deleteCount");
                    callback.onSuccess(deleteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void deleteVideoDataAll(String did, List<String> fileIdList, final ImiCallback<Integer> callback) {
        // Deletes the video ids in slices of 99 and waits for each slice before the next; with 150
        // ids the slices are [0,99) and [99,150).
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            isRunning = true;
            mNeedDeleteNum = fileIdList.size();
            mDeleteVedioNum = 0;
            List<String> fileList = new ArrayList<>();
            while (isRunning) {
                // The slice end is clamped to the list size, so subList always gets indices inside
                // the list.
                endDelectOffset = mDeleteVedioNum + 99;
                if (endDelectOffset > mNeedDeleteNum) {
                    endDelectOffset = mNeedDeleteNum;
                }
                fileList.clear();
                fileList.addAll(fileIdList.subList(mDeleteVedioNum, endDelectOffset));
                mCountDownLatch = new CountDownLatch(1);
                deleteVideoData(did, fileList, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int code, String message) {
                        // The caller is told of the failure here, inside the request callback, and
                        // the loop then stops because isRunning is cleared.
                        callback.onFailed(code, message);
                        isRunning = false;
                        mCountDownLatch.countDown();
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        mDeleteVedioNum += data;
                        if (mDeleteVedioNum == mNeedDeleteNum) {
                            isRunning = false;
                        } else if (mDeleteVedioNum != endDelectOffset) {
                            isRunning = false;
                        }
                        // The latch is released after the callback. A short count reports failure
                        // right away, and full success is reported only after the last slice.
                        if (mDeleteVedioNum != endDelectOffset) {
                            callback.onFailed(-1, "error delect=" + mDeleteVedioNum + ",except=" + endDelectOffset);
                        } else if (!isRunning) {
                            callback.onSuccess(mDeleteVedioNum);
                        }
                        mCountDownLatch.countDown();
                    }
                });
                try {
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Ilog.e(TAG, "deleteVideoDataAll: " + e.toString());
                }
            }
        });
    }

    @Override
    public void getAlarmDeviceData(String tag, String type, long timeStart, String deviceId, long timeEnd, int limit, ImiCallback<JSONArray> callback) {
        // Always asks for the first page, and tag is parsed as the numeric event type.
        getEventAlarmData(tag, timeStart, deviceId, timeEnd, 0, limit, callback);
    }

    @Override
    public void getAlarmDeviceDataAll(String tag, long timeStart, String deviceId, long timeEnd, ImiCallback<JSONArray> callback) {
        // Uses the fixed groupMode 101, which is not EVENT_VIDEO, so event URIs are left
        // unchanged.
        getAlarmDeviceDataAll(101, tag, timeStart, deviceId, timeEnd, callback);
    }

    @Override
    public void getDevPictureFileAll(String did, long startTime, long endTime, int listMode, int groupMode, ImiCallback<JSONArray> callback) {
        // Pages through the picture list until a page is shorter than pageSize; 230 pictures come
        // as pages of 100, 100 and 30, and exactly 200 pictures end on an empty third page.
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            pageStart = 0;
            isRunning = true;
            mArray = new JSONArray();
            Ilog.d(TAG, "getDevPictureFileAll is start ");
            while (isRunning) {
                mCountDownLatch = new CountDownLatch(1);
                queryDevPictureFileList(did, startTime, endTime, pageStart, pageSize, listMode, groupMode, new ImiCallback<JSONArray>() {
                    @Override
                    public void onFailed(int code, String message) {
                        callback.onFailed(code, message);
                        isRunning = false;
                        mCountDownLatch.countDown();
                    }

                    @Override
                    public void onSuccess(JSONArray data) {
                        if (data != null && data.length() > 0) {
                            pageStart++;
                            arrayLength = data.length();
                        } else {
                            arrayLength = 0;
                        }
                        if (arrayLength < pageSize) {
                            isRunning = false;
                        }
                        joinJSONArray(mArray, data);

                        mCountDownLatch.countDown();
                        // The latch is released before the caller's onSuccess runs, so the worker
                        // may log completion before the caller has the array.
                        if (!isRunning) {
                            callback.onSuccess(mArray);
                        }
                    }
                });
                try {
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Ilog.e(TAG, "getDevPictureFileAll: " + e);
                }
            }
            Ilog.d(TAG, "getDevPictureFileAll is over ");
        });
    }

    @Override
    public void deleteAlarmDeviceData(List<AlarmItem> list, ImiCallback<JSONObject> callback) {

    }

    @Override
    public void getEventPageLst(Integer playType, long timeStart, String deviceId, long timeEnd, int pageStart, int limit, ILCallback<JSONObject> callback) {

        Ilog.d(TAG, "getEventPageLst  ->  type " + playType + " timeStart " + timeStart + "timeEnd" + timeEnd + " did  " + deviceId + " pageStart " + pageStart + " limit " + limit);
        // Forwards the paging arguments unchanged, with playType as the event type.
        IPCManager.getInstance().getDevice(deviceId).queryEventLst(timeStart, timeEnd, playType, pageStart, limit, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " getEventPageLst  onFailure " + e.toString());
                callback.onFailed(new ILException(-1, e.toString()));
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "  getEventPageLst onResponse " + response);
                if (TextUtils.isEmpty(response)) {
                    callback.onFailed(new ILException(-1, "empty response"));
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Hands over the whole response object, whereas getEventAlarmData passes on
                    // only its "eventList".
                    callback.onSuccess(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed(new ILException(-1, e.toString()));
                }
            }
        });
    }

    @Override
    public void getAlarmDeviceData(String tag, String type, long timeStart, String deviceId, long timeEnd, int page, int limit, ImiCallback<JSONArray> callback) {
        Log.d(TAG, "getAlarmDeviceData: timeStart " + timeStart + " timeEnd   " + timeEnd);
        // Delegates to getEventAlarmData with the given page instead of page 0.
        getEventAlarmData(tag, timeStart, deviceId, timeEnd, page, limit, callback);
    }

    @Override
    public void getAlarmDeviceDataAll(int groupMode, String tag, long startTime, String deviceId, long endTime, ImiCallback<JSONArray> callback) {
        // Splits [startTime, endTime] into windows of one day (86,400,000 ms) and pages through
        // each window 100 rows at a time before moving on; a span of 2.5 days from 0 gives the
        // windows [0,1d], [1d,2d] and [2d,2.5d].
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            //当前时间段的起止时间
            long curtimeStart;
            long curtimeEnd;
            // Set only by onFailed, so the final success call is skipped when the caller has
            // already been given a failure.
            boolean failed;

            @Override
            public void run() {
                //一天的时长
                long dayoffset = 24 * 60 * 60 * 1000;
                curtimeStart = startTime;
                //创建一天的时间
                curtimeEnd = curtimeStart + dayoffset;
                if (curtimeEnd > endTime) {//超过结束时间时截到结束时间
                    curtimeEnd = endTime;
                }
                pageStart = 0;
                isRunning = true;
                mArray = new JSONArray();
                int pageCount = 100;
                Ilog.e(TAG, "run getAlarmDeviceDataAll: tag=" + tag + ",deviceId=" + deviceId + "  type:" + groupMode);
                while (isRunning) {
                    mCountDownLatch = new CountDownLatch(1);
                    // Goes through the paging overload of getAlarmDeviceData, which does not use
                    // its type argument, so passing the string "null" there has no effect.
                    getAlarmDeviceData(tag, "null", curtimeStart, deviceId, curtimeEnd, pageStart, pageCount, new ImiCallback<JSONArray>() {
                        @Override
                        public void onFailed(int code, String message) {
                            callback.onFailed(code, message);
                            failed = true;
                            isRunning = false;
                            mCountDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(JSONArray data) {
                            // data is not null here, because getEventAlarmData calls onSuccess
                            // only with the array it has parsed.
                            if (data.length() > 0) {
                                pageStart++;
                                arrayLength = data.length();
                                // A non-object element gives a null obj, and the
                                // NullPointerException from put is caught and logged for each such
                                // element.
                                if (groupMode == EVENT_VIDEO) {
                                    JSONObject obj;
                                    for (int i = 0; i < data.length(); i++) {
                                        obj = data.optJSONObject(i);
                                        try {
                                            obj.put("alarmVideoUri", obj.optString("alarmVideoUri").replace("files.exampleauthorityauth/","files.example/authority/auth/"));
                                        } catch (Exception e) {
                                            Ilog.e(TAG, "getAlarmDeviceDataAll: " + e.toString());
                                        }

                                    }
                                }
                            } else {
                                arrayLength = 0;
                            }
                            // A page shorter than pageCount ends paging for the current day window
                            // only.
                            if (arrayLength < pageCount) {

                                isRunning = false;
                            }
                            //合并Array
                            joinJSONArray(mArray, data);
                            if (!isRunning) {//当前时间段的分页结束了
                                // Stops for good once the window has reached endTime; otherwise
                                // the next window starts where this one ended, and pageStart goes
                                // back to 0.
                                if (curtimeEnd >= endTime) {
                                    //已到结束时间，请求结束
                                    isRunning = false;
                                } else {
                                    isRunning = true;
                                    //下一个时间段
                                    curtimeStart = curtimeEnd;
                                    long tmpStart = curtimeEnd + dayoffset;
                                    // tmpStart and endTime are compared only after jtext has
                                    // dropped their milliseconds, so with tmpStart 7300 and
                                    // endTime 7900 both become 7000, 7300 is kept as the window
                                    // end, and one more window [7300, 7900] follows.
                                    curtimeEnd = jtext(tmpStart) <= jtext(endTime) ? tmpStart : endTime;
                                    pageStart = 0;
                                    Ilog.e(TAG, "onSuccess: curtimeStart=" + curtimeStart + "--curtimeEnd=" + curtimeEnd + ",startTime=" + startTime + ",endTime=" + endTime);
                                }
                            }
                            mCountDownLatch.countDown();
                        }
                    });
                    try {
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isRunning = false;
                        Ilog.e(TAG, "getAlarmDeviceDataAll: " + e.toString());
                    }
                }

                // Reports the merged rows of all windows exactly once, and only if no request
                // failed.
                if (!isRunning && !failed) {
                    callback.onSuccess(mArray);
                }
            }
        });
    }

    // 截去毫秒部分
    private long jtext(long value) {
        // Integer division drops the sub-second part, so 12345 gives 12000; it rounds toward zero,
        // so -1500 gives -1000.
        return value / 1000 * 1000;
    }
}
