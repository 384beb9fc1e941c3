/*
 * Keeps one shared manager that loads, pages, merges and deletes camera event lists and recording
 * calendars. It picks between the Ali and IMI backends with isAliDev, and among picture, playback
 * and cloud video lists with deviceEventType. Each successful list query sends its parsed items
 * through notifyEventsSortData, which replaces or extends eventsData depending on pageIndex, sorts
 * it and posts the live list to every registered listener on the main thread; the ILCallback given
 * to a list query only ever receives failures. Paging state and the selected day are shared by all
 * queries, so initEventsPage or UpdateCurrentDate resets them before a new day or filter is
 * loaded. Until queryAllDeviceType has stored its response, isAliDev treats every model as Ali.
 */
package com.veldevan.event;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.contract.IEventManager;
import com.veldevan.event.helper.EventDataHelper;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.model.EventTypeInfo;
import com.veldevan.event.model.ImiShareStatus;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.iotplan.telvelia.iot.api.LinkVisualAPI;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.bean.ItemCheck;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeSegmentedItem;
import com.melvenex.cameralib.utils.TimeUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

/**
 * 事件管理
 */
public class IMIEventManager implements IEventManager {
    private static final String TAG = "IMIEventManager";
    //阿里事件
    private static final int TYPE_ALI = 1;
    //看家事件
    private static final int TYPE_IMI = 2;
    /**
     * Raw response body stored by queryAllDeviceType. isAliDev reads an integer under a model key
     * from it, and while it is null or empty every model is treated as Ali.
     */
    private String mDeviceTypeJson;

    /**
     * 本地设备事件管理的事件类型
     */
    public int deviceEventType = 0;
    /**
     * 阿里/ 看家设备的事件类型
     */
    public int eventType = 0;

    /**
     * Day whose events are listed and whose year and month deleteEvents sends for IMI deletions.
     * init sets it to today, UpdateCurrentDate moves it one day at a time, and setCurrentDate
     * replaces it.
     */
    private LocalDate currentDate;
    /**
     * Page cursor for the recursive recording fetch in queryAllAliCloudEvents;
     * queryAliCloudEventsByEventType sets it to 0 before the first page and each page that reports
     * more data increments it.
     */
    int aliCloudPageIndex = 0;
    /**
     * Result of the last recording page in queryAllAliCloudEvents. It becomes false on an empty
     * page and otherwise copies the page's nextValid flag.
     */
    boolean hasNextAliPage = true;
    /**
     * Collects every recording object fetched by queryAllAliCloudEvents across its pages, so the
     * final merge can match events against the whole time window rather than one page.
     */
    JSONArray aliRecordFileArray = new JSONArray();

    /**
     * Page number sent to the paged backends. When it is 0, notifyEventsSortData replaces
     * eventsData and an empty response sends null to listeners; a higher value appends.
     * initEventsPage sets it back to 0.
     */
    public int pageIndex = 0;
    /**
     * Whether another page can be requested. Each backend sets it from its own signal: the IMI
     * token, a nextValid field, or a full page of 128 history segments.
     */
    public boolean isNextValid;
    /**
     * Cursor for the IMI sessions query. It is sent as "token" and replaced by the token in each
     * non-empty response; an empty string asks for the first page.
     */
    String imiPageToken = "";
    /**
     * Modes for UpdateCurrentDate. Any value other than MODE_YESTERDAY or MODE_TOMORROW, including
     * MODE_TODAY, leaves the date unchanged but still resets paging.
     */
    public static final int MODE_YESTERDAY = -1;
    public static final int MODE_TODAY = 0;
    public static final int MODE_TOMORROW = 1;
    /**
     * Listeners that receive list changes. It is plain ArrayList, added to by
     * registerEventsDataChangeListener and emptied by release; a listener registered twice is
     * notified twice.
     */
    private final List<IEventsDataChangeListener> mEventsDataChangeList = new ArrayList<>();
    private final ALCameraServerMessage mServerApi = new ALCameraServerMessage();
    /**
     * Accumulated, sorted event list for the current day. The same instance is returned by
     * getEventsData and handed to listeners, so they see later changes to it. Being copy-on-write,
     * an iteration in progress keeps its snapshot while a response on another thread adds or
     * removes items.
     */
    private final List<EventItemInfo> eventsData = new CopyOnWriteArrayList<>();
    /**
     * Cloud state per device id. It is cleared and refilled on each successful
     * queryDevicesCloudState and read by hasCloud.
     */
    private final Map<String, CloudStateInfos> mDevCloudStateMap = new ArrayMap<>();
    /**
     * Event type lists per response key from queryAllDeviceEventType. Entries are added or
     * replaced but never cleared here, so keys from earlier responses remain.
     */
    private final Map<String, List<EventTypeInfo>> mEventTypeMap = new ArrayMap<>();
    /**
     * Share status per device id, written by queryIMIEventsListBySessionId and emptied by
     * refreshDeviceStatus. A missing entry makes a shared device's first video page run the
     * session lookup again.
     */
    private final Map<String, ImiShareStatus> mImiShareMap = new ArrayMap<>();
    /**
     * Single list reused by both event type getters. Each call clears and refills it, so a list
     * returned earlier changes under the caller on the next call.
     */
    private final List<ItemCheck> eventTypeList = new ArrayList<>();
    /**
     * 每页数据量
     */
    public static final int PAGE_SIZE = 100;

    /**
     * Holder class whose static field is created when getInstance first loads it, which gives
     * lazy, thread-safe creation of the only instance.
     */
    private static class SingletonHolder {
        public static final IMIEventManager instance = new IMIEventManager();
    }

    public static IMIEventManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager; init sets the starting date
     * and filter.
     */
    private IMIEventManager() {
        init();
    }

    /**
     * Sets the selected day to today and the type filter to 0, meaning no filter. It leaves paging
     * state and eventsData as they are.
     */
    public void init() {
        currentDate = LocalDate.now();
        eventType = 0;
    }

    /**
     * Starts a fresh listing: the first page, no IMI cursor, an empty eventsData, and next page
     * assumed available. Call it before loading a different day or filter.
     */
    public void initEventsPage() {
        isNextValid = true;
        pageIndex = 0;
        imiPageToken = "";
        eventsData.clear();
    }

    /**
     * Builds the selectable type list from the helper's default table. The loop runs i from 0 to
     * size minus 1 but reads entry i plus 1, so it covers entries keyed 1 through size and skips
     * missing ones. An item is checked only when its type equals eventType; with a table of three
     * entries, keys 1, 2 and 3 are read.
     */
    public List<ItemCheck> getAllEventTypeList() {
        eventTypeList.clear();
        for (int i = 0; i < EventDataHelper.generateEventTypeArray().size(); i++) {
            ItemCheck item = EventDataHelper.generateEventTypeArray().get(i + 1);
            if (item != null) {
                item.setCheck(item.getType() == eventType);
                eventTypeList.add(item);
            }
        }
        return eventTypeList;
    }

    public Map<String, List<EventTypeInfo>> getEventTypeMap() {
        return mEventTypeMap;
    }

    /**
     * Turns server type infos into selectable items. Unmapped types are dropped, and if the input
     * is empty or nothing maps, it falls back to the full default list. The parameter shadows the
     * field, which is why the field is reached through this.
     */
    public List<ItemCheck> getEventTypeItemList(List<EventTypeInfo> eventTypeList) {
        if (ILCheckUtils.isEmpty(eventTypeList)) {
            return getAllEventTypeList();
        }
        this.eventTypeList.clear();
        for (EventTypeInfo typeInfo : eventTypeList) {
            ItemCheck item = new ItemCheck();
            // The server's type string is upper-cased before the helper map lookup; a type with no
            // mapping is skipped rather than shown with a wrong code.
            Integer eventType = EventDataHelper.getEventTypeMap().get(typeInfo.getEventType().toUpperCase());
            if (eventType == null) {
                continue;
            }
            item.setType(eventType);
            String name = typeInfo.getEventName();
            if (TextUtils.isEmpty(name)) {
                // A blank server name falls back to the default label the helper table holds for
                // the mapped code.
                name = EventDataHelper.generateEventTypeArray().get(eventType).getValue();
            }
            item.setValue(name);
            // Compares the mapped code with the current filter field, not with the local variable
            // of the same name.
            item.setCheck(eventType == this.eventType);
            this.eventTypeList.add(item);
        }
        // Reached when every server type was unmapped; the default list keeps the picker from
        // being empty.
        if (ILCheckUtils.isEmpty(this.eventTypeList)) {
            return getAllEventTypeList();
        }
        return this.eventTypeList;
    }

    /**
     * Non-zero modes list videos: getEventsList treats 1 as playback and 2 as cloud video.
     * Anything else lists pictures.
     */
    public boolean isVideo() {
        return deviceEventType != 0;
    }

    public boolean isPlayback() {
        return deviceEventType == 1;
    }

    /**
     * A model is treated as Ali when no type JSON has been loaded, when the model is empty, or
     * when the JSON holds 1 under that model's key. For example, with JSON {"m":2}, isAliDev("m")
     * is false and isAliDev("") is true.
     */
    public boolean isAliDev(String model) {
        return TextUtils.isEmpty(mDeviceTypeJson) || TextUtils.isEmpty(model) || ILJsonUtils.parseJsonInt(mDeviceTypeJson, model) == 1;
    }

    /**
     * Empties the share cache so the next first video page of each shared IMI device runs the
     * session lookup again.
     */
    public void refreshDeviceStatus() {
        if (!ILCheckUtils.isEmpty(mImiShareMap)) {
            mImiShareMap.clear();
        }
    }

    /**
     * 检查看家设备 共享属性
     */
    private boolean isCheckImiShareStatus(String deviceId) {
        // Returns false for an empty cache or an unknown device, which sends a shared device's
        // first video page into the session lookup. As a side effect, a recorded status without
        // cloud switches the manager to picture mode by setting deviceEventType to 0.
        if (mImiShareMap.isEmpty()) {
            return false;
        }
        ImiShareStatus status = mImiShareMap.get(deviceId);
        if (status == null) {
            return false;
        }
        if (!status.hasCloud()) {
            deviceEventType = 0;
        }
        return status.isCheck();
    }

    public LocalDate getCurrentDate() {
        return currentDate;
    }

    /**
     * Moves the day back or forward by one and resets paging and eventsData, so the next
     * getEventsList loads the new day from its first page.
     */
    @Override
    public void UpdateCurrentDate(int mode) {
        if (mode == MODE_YESTERDAY) {
            currentDate = currentDate.plusDays(-1);
        } else if (mode == MODE_TOMORROW) {
            currentDate = currentDate.plusDays(1);
        }
        initEventsPage();
    }

    /**
     * Replaces the day without resetting paging or eventsData, unlike UpdateCurrentDate;
     * initEventsPage does that reset.
     */
    public void setCurrentDate(LocalDate date) {
        currentDate = date;
    }

    public Map<String, CloudStateInfos> getDevCloudStateMap() {
        return mDevCloudStateMap;
    }

    public String getDeviceTypeJson() {
        return mDeviceTypeJson;
    }

    public List<EventItemInfo> getEventsData() {
        return eventsData;
    }

    @Override
    public void getEventsList(EventDevice device, ILCallback<List<EventItemInfo>> callback) {
        // A null device is reported through the callback at once, with no request sent.
        if (device == null) {
            callback.onFailed(new ILException(-1, "eventTab device is null."));
            return;
        }
        // Start and end bounds of the selected day as two longs, which the backends below take as
        // their time window.
        long[] timeRange = TimeUtils.getLocalDateStartTime(currentDate);
        //历史视频
        if (deviceEventType == 2) {
            if (isAliDev(device.getModel())) {
                queryAliCloudEventsList(device, timeRange[0], timeRange[1], callback);
            } else {
                queryIMIEventsList(device, timeRange[0], timeRange[1], getImiEventsTypeList(), callback);
            }
        } else if (deviceEventType == 1) {
            //回看视频
            if (isAliDev(device.getModel())) {
                queryAlHistoryEvents(device, callback);
            } else {
                queryIMIHistoryEvents(device, callback);
            }
        } else {
            //历史图片
            if (isAliDev(device.getModel())) {
                queryAliCloudPicList(device, timeRange[0], timeRange[1], callback);
            } else {
                queryIMIEventsList(device, timeRange[0], timeRange[1], getImiEventsTypeList(), callback);
            }
        }
    }

    /**
     * Gives the type filter sent to the IMI sessions API: empty when eventType is 0, otherwise one
     * converted type string. Each call clears and refills the same list instance, which
     * queryIMIEventsList keeps as tempList for its callbacks.
     */
    public List<String> getImiEventsTypeList() {
        if (imiEventsTypeList == null) {
            imiEventsTypeList = new ArrayList<>();
        }
        imiEventsTypeList.clear();
        if (eventType != 0) {
            imiEventsTypeList.add(EventDataHelper.parseImiEventType(eventType));
        }
        return imiEventsTypeList;
    }

    /**
     * Created lazily by getImiEventsTypeList and reused on every later call.
     */
    private List<String> imiEventsTypeList;

    /**
     * Asks for one month's recording flags. The key is year and month concatenated, so a two-digit
     * month such as "03" gives the four-digit year followed by "03". A missing or empty
     * recordFlags string yields an empty list rather than a failure.
     */
    @Override
    public void queryAliCloudRecord(String deviceId, int year, String month, ILCallback<List<CalendarDay>> callback) {
        //string of 1 and 0, one per day: 1 means that there is recording, 0 means there is no recording
        LinkVisualAPI.getInstance().queryMonthVideos(deviceId, year + month, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryAliCloudRecord failed " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryAliCloudRecord success: " + response);
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(response);
                String recordDays = obj.getString("recordFlags");
                List<CalendarDay> dayList = new ArrayList<>();
                if (recordDays == null || recordDays.length() == 0) {
                    callback.onSuccess(dayList);
                    return;
                }
                // Character i stands for day i plus 1, so flags "0110" mark days 2 and 3. Only '1'
                // counts, and the flags must not run past the month's last day, since LocalDate.of
                // rejects such a day.
                char[] dayTags = recordDays.toCharArray();
                for (int i = 0; i < dayTags.length; i++) {
                    if (dayTags[i] == '1') {
                        dayList.add(CalendarDay.from(LocalDate.of(year, Integer.parseInt(month), i + 1)));
                    }
                }
                callback.onSuccess(dayList);
            }
        });
    }

    /**
     * Routes the calendar query. Playback mode reads the device's card whatever the backend, and
     * otherwise Ali or IMI cloud storage is chosen by model. The month number goes through
     * formatDigits before use, and only the IMI query takes the default time zone id.
     */
    public void queryCalendarRecord(EventDevice device, LocalDate date, ILCallback<List<CalendarDay>> callback) {
        String deviceId = device.getDeviceId();
        String productKey = device.getModel();
        int year = date.getYear();
        String zone = TimeZone.getDefault().getID();
        String month = com.veldevan.comm.util.TimeUtils.formatDigits(date.getMonth().getValue());
        Ilog.d(TAG, "queryCardRecord  deviceId: " + deviceId + " year: " + year + " month: " + month + " TimeZone:" + zone);
        if (isPlayback()) {
            queryCardRecord(deviceId, year, month, callback);
        } else if (isAliDev(productKey)) {
            queryAliCloudRecord(deviceId, year, month, callback);
        } else {
            queryIMIRecord(deviceId, productKey, year, month, zone, callback);
        }
    }

    /**
     * Reads the card's month flags from the device. The key here is "RecordFlags" with a capital
     * R, unlike the cloud query. When the flags are empty or missing, neither callback method is
     * called.
     */
    @Override
    public void queryCardRecord(String deviceId, int year, String month, ILCallback<List<CalendarDay>> resultCallback) {
        IPCManager.getInstance().getDevice(deviceId).queryCardRecordMonthVideos(year + month, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                String result = JSON.parseObject(String.valueOf(data)).getString("RecordFlags");
                Log.d(TAG, "queryCardRecord success: " + result);
                if (!TextUtils.isEmpty(result)) {
                    char[] recordDay = result.toCharArray();
                    List<CalendarDay> dayList = new ArrayList<>();
                    for (int i = 0; i < recordDay.length; i++) {
                        if (recordDay[i] == '1') {
                            // Same mapping as the cloud calendar: character i marks day i plus 1
                            // when it is '1'.
                            dayList.add(CalendarDay.from(LocalDate.of(year, Integer.parseInt(month), i + 1)));
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onSuccess(dayList);
                    }
                }
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " queryCardRecord failed: " + e.toString());
                resultCallback.onFailed(e);
            }
        });
    }

    /**
     * Loads the device type JSON used by isAliDev. A failure is reported as onSuccess(false), not
     * onFailed, so callers check the boolean to know whether the JSON was stored.
     */
    @Override
    public void queryAllDeviceType(ILCallback<Boolean> resultCallback) {
        ILNetItem item = new ILNetItem.Builder()
                .method(ILHTTPMethod.GET)
                .apiUrl("api/app/storage/device/v1/allDevices")
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryAllDeviceType failed :" + e);
                if (resultCallback != null) {
                    resultCallback.onSuccess(false);
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryAllDeviceType onSuccess :" + response);
                // Stored as the raw body with no parsing; isAliDev parses it on every call.
                mDeviceTypeJson = response;
                if (resultCallback != null) {
                    resultCallback.onSuccess(true);
                }
            }
        });
    }

    /**
     * Sends one {"productKey": model} object per known device (repeated models repeat) and expects
     * an object whose values are JSON array strings. Those are parsed into EventTypeInfo lists and
     * stored in mEventTypeMap under each key, and the whole map is returned.
     */
    @Override
    public void queryAllDeviceEventType(ILCallback<Map<String, List<EventTypeInfo>>> resultCallback) {
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        for (DeviceInfo info : IndependentHelper.getCommDeviceManager().getDevList()) {
            com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject();
            obj.put("productKey", info.getModel());
            array.add(obj);
        }

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/events/list")
                .params(array.toString())
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryAllDeviceEventType failed " + e.toString());
                if (resultCallback != null) {
                    resultCallback.onFailed(e);
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryAllDeviceEventType onSuccess: " + response);
                // An empty body ends the request without calling either callback method.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject data = new JSONObject(response);
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String eventTypes = data.getString(key);
                        // Values shorter than five characters are skipped as empty; for example
                        // "[]" has length 2 and "null" has length 4, so neither is stored.
                        if (eventTypes.length() < 5) {
                            continue;
                        }
                        JSONArray json = new JSONArray(eventTypes);
                        List<EventTypeInfo> list = new ArrayList<>();
                        for (int i = 0; i < json.length(); i++) {
                            EventTypeInfo info = ILJsonUtils.fromJson(String.valueOf(json.get(i)), EventTypeInfo.class);
                            list.add(info);
                        }
                        // Keys are stored one by one, so a parse failure on a later key still
                        // leaves earlier keys in the map before onFailed is called.
                        mEventTypeMap.put(key, list);
                    }
                    if (resultCallback != null) {
                        resultCallback.onSuccess(mEventTypeMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (resultCallback != null) {
                        resultCallback.onFailed(new ILException(-10000, e.getMessage()));
                    }
                }
            }
        });
    }

    @Override
    public void queryIMIEventsList(final EventDevice device, final long startTime, final long endTime, final List<String> tempList, final ILCallback<List<EventItemInfo>> callback) {
        final String deviceId = device.getDeviceId();
        final String productKey = device.getModel();
        Log.d(TAG, "queryIMIEventsList eventType: " + eventType + " ,startTime: " + startTime + " ,deviceId: "
                + deviceId + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        // The cursor and page size come from shared state: imiPageToken picks the page, PAGE_SIZE
        // caps it at 100 sessions, and tempList filters by type when not empty.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("productKey", productKey);
        params.put("deviceId", deviceId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("token", imiPageToken);
        params.put("limit", PAGE_SIZE);
        params.put("intelligentTypeList", tempList);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/imi_storage/sessions")
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryIMIEventsList success: " + response);
                try {
                    // The sessions object is keyed by session id; a missing field throws
                    // JSONException and reaches onFailed below.
                    JSONObject data = new JSONObject(response).getJSONObject("sessions");
                    if (data.length() == 0) {
                        // An empty first page tells listeners with null and clears the cursor; an
                        // empty later page changes nothing and leaves isNextValid as it was.
                        if (pageIndex == 0) {
                            imiPageToken = "";
                            notifyEventsDataChange(null);
                        }
                        return;
                    }
                    // The next cursor replaces the current one. A blank token or the literal
                    // string "null" means no further page, though that string is still stored as
                    // the cursor.
                    imiPageToken = ILJsonUtils.parseResultString(response, "token");
                    isNextValid = !TextUtils.isEmpty(imiPageToken) && !TextUtils.equals("null", imiPageToken);
                    // Own devices, and shared devices whose cached status is checked, are parsed
                    // straight away; only shared devices without a checked status need the session
                    // lookup.
                    if (!device.isShare() || isCheckImiShareStatus(deviceId)) {
                        List<EventItemInfo> eventItemList = EventDataHelper.parseImiEvents(data, device, tempList);
                        notifyEventsSortData(eventItemList);
                        return;
                    } else {
                        // The lookup is made only on the first page of a video list, and it uses
                        // the first session key in the response. Its callback parses this page, so
                        // nothing more is parsed here for that page.
                        if (isVideo() && pageIndex == 0) {
                            Iterator<String> keys = data.keys();
                            // data is known to be non-empty here, so the iterator has a first key
                            // to return.
                            final String sessionId = keys.next();
                            queryIMIEventsListBySessionId(data, device, sessionId, startTime, endTime, tempList);
                        }
                        // For a non-negative pageIndex, exactly one of the lookup above and this
                        // parse runs for a page, so a page is never delivered twice.
                        if (pageIndex > 0 || !isVideo()) {
                            List<EventItemInfo> eventItemList = EventDataHelper.parseImiEvents(data, device, tempList);
                            notifyEventsSortData(eventItemList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSON errors are turned into a failure with code -10000; the successful
                    // paths report through listeners, not this callback.
                    callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                }
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryIMIEventsList failed: " + e.toString());
                callback.onFailed(e);
            }
        });
    }

    /**
     * Probes one session of a shared IMI device with a limit of PAGE_SIZE / 10, which is 10 rows,
     * to learn whether it holds cloud video. The result is cached in mImiShareMap, and then the
     * first page passed in as data is parsed and published. The page is published on failure too,
     * so it is never lost.
     */
    private void queryIMIEventsListBySessionId(final JSONObject data, EventDevice device, final String sessionId, long startTime, long endTime, final List<String> tempList) {
        final String deviceId = device.getDeviceId();
        final String productKey = device.getModel();
        Log.d(TAG, "queryIMIEventsListBySessionId tartTime: " + startTime + " ,deviceId: " + deviceId);
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("productKey", productKey);
        params.put("deviceId", deviceId);
        params.put("sessionId", sessionId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("limit", PAGE_SIZE / 10);
        params.put("intelligentTypeList", tempList);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/imi_storage/session")
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryIMIEventsListBySessionId success: " + response);
                VideoSessionInfo info = ILJsonUtils.fromJson(response, VideoSessionInfo.class);
                // The status is always stored as checked, so later pages and first pages skip this
                // lookup until refreshDeviceStatus clears the cache.
                ImiShareStatus status = new ImiShareStatus();
                status.setCheck(true);
                if (info != null && !ILCheckUtils.isEmpty(info.getRows())) {
                    VideoSessionInfo.RowsBean rowsBean = info.getRows().get(0);
                    if (rowsBean != null) {
                        // A first row without a video path means no cloud video: the cached status
                        // says so, and deviceEventType becomes 0 so the manager lists pictures
                        // from then on. When there are no rows, the cloud flag keeps the default
                        // of a new ImiShareStatus.
                        if (TextUtils.isEmpty(rowsBean.getVideoPath())) {
                            deviceEventType = 0;
                            status.setCloud(false);
                        } else {
                            status.setCloud(true);
                        }
                    }
                }
                mImiShareMap.put(deviceId, status);
                notifyEventsSortData(EventDataHelper.parseImiEvents(data, device, tempList));
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryIMIEventsListBySessionId failed: " + e.toString());
                // On failure the device is switched to picture mode, but no status is cached, so
                // the next first video page tries the lookup again.
                deviceEventType = 0;
                notifyEventsSortData(EventDataHelper.parseImiEvents(data, device, tempList));
            }
        });
    }

    /**
     * Lists one page of cloud recordings for the selected window, converting millisecond bounds to
     * int seconds: 86400000 becomes 86400. The remaining numeric arguments are passed through as
     * given.
     */
    @Override
    public void queryAliCloudEventsList(final EventDevice device, long startTime, long endTime, final ILCallback<List<EventItemInfo>> callback) {
        final String deviceId = device.getDeviceId();
        Log.d(TAG, "queryAliCloudEventsList eventType: " + eventType + " ,pageIndex: " + pageIndex + " ,deviceId: "
                + deviceId + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        IPCManager.getInstance().getDevice(device.getDeviceId()).queryVideoLst(0,
                (int) (startTime / 1000), (int) (endTime / 1000), 1, pageIndex, PAGE_SIZE, true, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "queryAliCloudEventsList success: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray recordFileList = object.getJSONArray("recordFileList");
                            // An empty page re-sends the current eventsData rather than null and
                            // marks the end of paging; the one-argument notify posts with isDelete
                            // false.
                            if (recordFileList.length() == 0) {
                                notifyEventsDataChange(eventsData);
                                isNextValid = false;
                                return;
                            }
                            isNextValid = object.optBoolean("nextValid");
                            notifyEventsSortData(EventDataHelper.parseAliCloudEvents(recordFileList, device, eventType));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "queryAliEventsList failed: " + e.toString());
                        callback.onFailed(e);
                    }
                });
    }

    /**
     * Lists one page of 20 events of the current type, then widens the window to cover their
     * recordings. The last parsed event is treated as the earliest and the first as the latest.
     * Events at 600000 and 1200000 give a recording window from 420000 to 1200000, because 180000
     * is subtracted from the earliest time.
     */
    private void queryAliCloudEventsByEventType(EventDevice device, long startTime, long endTime, ILCallback<List<EventItemInfo>> callback) {
        String deviceId = device.getDeviceId();
        Log.d(TAG, "queryAliCloudEventsByEventType eventType: " + eventType + " ,pageIndex: " + pageIndex + " ,deviceId: "
                + deviceId + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        mServerApi.getEventPageLst(eventType, startTime, deviceId, endTime, pageIndex, 20, new ILCallback<JSONObject>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryAliCloudEventsByEventType failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "queryAliCloudEventsByEventType success: " + data.toString());
                try {
                    JSONArray aliEventList = data.getJSONArray("eventList");
                    if (aliEventList.length() == 0) {
                        if (pageIndex == 0) {
                            notifyEventsDataChange(null);
                        }
                        return;
                    }
                    isNextValid = data.optBoolean("nextValid");
                    List<EventItemInfo> list = EventDataHelper.parseAliAllEvents(aliEventList, device);
                    final long queryStart = list.get(list.size() - 1).getEventTime() - 180000;
                    final long queryEnd = list.get(0).getEventTime();
                    // The recording cursor starts at 0 so the recursive fetch covers the whole
                    // window from its first page.
                    aliCloudPageIndex = 0;
                    queryAllAliCloudEvents(list, device, queryStart, queryEnd, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Fetches every recording page for the window by calling itself with aliCloudPageIndex
     * increased, then merges the events into the recordings. Only recordings that contain at least
     * one event are published, each carrying an event's type name.
     */
    private void queryAllAliCloudEvents(final List<EventItemInfo> list, final EventDevice device, final long startTime, final long endTime,
                                        final ILCallback<List<EventItemInfo>> callback) {
        IPCManager.getInstance().getDevice(device.getDeviceId()).queryVideoLst(0,
                (int) (startTime / 1000), (int) (endTime / 1000), 99, aliCloudPageIndex, 100, true, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "queryAliCloudEventsList success: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray recordFileList = object.getJSONArray("recordFileList");
                            // An empty page stops the fetch and re-sends the current eventsData
                            // unchanged, without merging what was already collected.
                            if (recordFileList.length() == 0) {
                                notifyEventsDataChange(eventsData);
                                hasNextAliPage = false;
                                return;
                            }
                            // Only JSON object entries are copied into the shared collection
                            // array.
                            joinJSONArray(aliRecordFileArray, recordFileList);
                            hasNextAliPage = object.optBoolean("nextValid");
                            if (hasNextAliPage) {
                                aliCloudPageIndex++;
                                queryAllAliCloudEvents(list, device, startTime, endTime, callback);
                            } else {
                                List<EventItemInfo> result = new ArrayList<>();
                                List<EventItemInfo> recordList = EventDataHelper.parseAliCloudEvents(aliRecordFileArray, device, eventType);
                                //遍历合并两个接口请求结果
                                for (EventItemInfo eventInfo : list) {
                                    // Each event attaches to the first recording whose start and
                                    // end enclose its time, bounds included. For example, an event
                                    // at 5000 falls in a recording spanning 0 to 10000. A second
                                    // event in the same recording overwrites the name but does not
                                    // add the recording again.
                                    for (EventItemInfo record : recordList) {
                                        if (eventInfo.getEventTime() >= record.getStartTime() && eventInfo.getEventTime() <= record.getEndTime()) {
                                            record.setEventTypeName(eventInfo.getEventTypeName());
                                            if (!result.contains(record)) {
                                                result.add(record);
                                            }
                                            break;
                                        }
                                    }
                                }
                                notifyEventsSortData(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "queryAliEventsList failed: " + e.toString());
                        callback.onFailed(e);
                    }
                });
    }

    /**
     * Lists one page of cloud pictures for the window through onResponse. Here a blank body
     * returns silently and parse errors are only printed, so the callback hears only request
     * failures.
     */
    @Override
    public void queryAliCloudPicList(final EventDevice device, long startTime, long endTime, final ILCallback<List<EventItemInfo>> callback) {
        final String deviceId = device.getDeviceId();
        Log.d(TAG, "queryAliCloudPicList eventType: " + eventType + " ,pageIndex: " + pageIndex + " ,deviceId: "
                + deviceId + " ,isNextValid: " + isNextValid);
        IPCManager.getInstance().getDevice(deviceId).queryDevPictureFileList(startTime, endTime, 0, pageIndex,
                PAGE_SIZE, 0, 0, new ILRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "queryAliCloudPicList success " + response);
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray pictureList = object.getJSONArray("pictureList");
                            // An empty first page sends null to listeners; an empty later page
                            // changes nothing.
                            if (pictureList.length() == 0) {
                                if (pageIndex == 0) {
                                    notifyEventsDataChange(null);
                                }
                                return;
                            }
                            // The server's nextValid flag decides whether another picture page may
                            // be asked for.
                            isNextValid = object.optBoolean("nextValid");
                            List<EventItemInfo> list = EventDataHelper.parseAliCloudPicEvents(pictureList, device, eventType);
                            notifyEventsSortData(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "queryAliCloudPicList failed: " + e);
                        callback.onFailed(e);
                    }
                });
    }

    /**
     * Asks IMI storage which days of a month have recordings in the given time zone. The response
     * maps day keys to booleans, and only keys whose value is true and that split into three
     * dash-separated numbers become CalendarDay entries.
     */
    @Override
    public void queryIMIRecord(String deviceId, String productKey, final int year, final String month, String zone, final ILCallback<List<CalendarDay>> callback) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("productKey", productKey);
        params.put("deviceId", deviceId);
        params.put("year", String.valueOf(year));
        params.put("month", month);
        params.put("timeZone", zone);

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/imi_storage/calendar/v2")
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryIMIRecord failed " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "queryIMIRecord success: " + response);
                List<CalendarDay> mCalendars = new ArrayList<>();
                // An empty body and an empty or unparsable map both give an empty list through
                // onSuccess rather than a failure.
                if (response.length() == 0) {
                    callback.onSuccess(mCalendars);
                    return;
                }
                Map<String, Boolean> data = ILJsonUtils.fromJson(response, Map.class);
                if (ILCheckUtils.isEmpty(data)) {
                    callback.onSuccess(mCalendars);
                    return;
                }
                for (Map.Entry<String, Boolean> entry : data.entrySet()) {
                    if (entry.getValue()) {
                        String date = entry.getKey();
                        if (TextUtils.isEmpty(date)) {
                            continue;
                        }
                        // The three parts are taken as year, month and day in that order; a key
                        // with any other number of parts is skipped.
                        String[] index = date.split("-");
                        if (index.length == 3) {
                            mCalendars.add(CalendarDay.from(LocalDate.of(
                                    ILStringUtils.toInt(index[0]), ILStringUtils.toInt(index[1]),
                                    ILStringUtils.toInt(index[2]))));
                        }
                    }
                }
                callback.onSuccess(mCalendars);
            }
        });
    }

    /**
     * Chooses the Ali property query or the IMI device query by model; both answer true only when
     * the reported status value is 1.
     */
    @Override
    public void checkSdCardStatus(EventDevice device, ILCallback<Boolean> callback) {
        if (isAliDev(device.getModel())) {
            checkAlSdCardStatus(device.getDeviceId(), callback);
        } else {
            checkIMISdCardStatus(device, callback);
        }
    }

    /**
     * Reads the cloud properties and reports true when StorageStatus.value is 1. A missing field
     * is reported as a failure with code -10000 and an empty message.
     */
    private void checkAlSdCardStatus(final String deviceId, final ILCallback<Boolean> callback) {
        Log.d(TAG, "checkAlSdCardStatus deviceId: " + deviceId);
        LinkVisualAPI.getInstance().getPropertiesCloud(deviceId, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onError: " + e.toString());
                if (callback != null) {
                    callback.onFailed(e);
                }
            }

            @Override
            public void onSuccess(Object response) {
                Ilog.d(TAG, "checkSdCardStatus onSuccess: " + response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    int value = object.getJSONObject("StorageStatus").getInt("value");
                    if (callback != null) {
                        callback.onSuccess(value == 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(new ILException(-10000, ""));
                    }
                }
            }
        });
    }

    /**
     * The model check both changes the request sent to the device and picks the field read from
     * the answer: StorageStatus for the matching model, SDCardStatus for every other model.
     */
    private void checkIMISdCardStatus(EventDevice device, ILCallback<Boolean> callback) {
        String deviceId = device.getDeviceId();
        final String model = device.getModel();
        Log.d(TAG, "checkIMISdCardStatus deviceId: " + deviceId + " model: " + model);
        IPCManager.getInstance().getDevice(deviceId).queryIMICardStatus(isIpc033(model), new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                com.alibaba.fastjson.JSONObject json = JSON.parseObject(String.valueOf(data));
                Log.d(TAG, "checkIMISdCardStatus success: " + json.toString());
                if (isIpc033(model)) {
                    int StorageStatus = json.getInteger("StorageStatus");
                    callback.onSuccess(StorageStatus == 1);
                } else {
                    int SDCardStatus = json.getInteger("SDCardStatus");
                    callback.onSuccess(SDCardStatus == 1);
                }
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " checkIMISdCardStatus failed: " + e.toString());
                callback.onFailed(e);
            }
        });
    }

    /**
     * True only for a non-empty model equal to one fixed model string.
     */
    private boolean isIpc033(String pModel) {
        return !TextUtils.isEmpty(pModel) && TextUtils.equals(pModel, "a1EVaCvJ43g");
    }

    /**
     * 删除视频
     */
    @Override
    public void deleteAliCloudEvents(String deviceId, final List<EventItemInfo> data, final ILCallback<Boolean> callback) {
        // Deletes by file name. On success the items are removed from eventsData by equals, the
        // caller is told first, and then listeners get the list with isDelete true. The integer
        // result is only logged.
        List<String> reqArr = new ArrayList<>();
        for (EventItemInfo item : data) {
            reqArr.add(item.getFileName());
        }
        mServerApi.deleteVideoDataAll(deviceId, reqArr, new ImiCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Log.d(TAG, "deleteAliEvents onSuccess: " + result);
                eventsData.removeAll(data);
                callback.onSuccess(true);
                notifyEventsDataChange(eventsData, true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Ilog.e(TAG, "deleteAliEvents failed: " + errorMsg);
                callback.onFailed(new ILException(errorCode, errorMsg));
            }
        });
    }

    /**
     * Same flow as video deletion, but keyed by picture id and sent to the picture delete API.
     */
    @Override
    public void deleteAliPicEvents(final String deviceId, final List<EventItemInfo> data, final ILCallback<Boolean> callback) {
        List<String> picIds = new ArrayList<>();
        for (EventItemInfo item : data) {
            picIds.add(item.getPictureId());
        }
        mServerApi.deleteDevPictureFileByPicID(deviceId, picIds, new ImiCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Log.d(TAG, "deleteAliPicEvents onSuccess: " + result);
                eventsData.removeAll(data);
                callback.onSuccess(true);
                notifyEventsDataChange(eventsData, true);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Ilog.e(TAG, "deleteAliPicEvents failed " + errorMsg);
                callback.onFailed(new ILException(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void deleteEvents(EventDevice device, List<EventItemInfo> data, ILCallback<Boolean> callback) {
        // A null device is reported at once, with no request sent.
        if (device == null) {
            callback.onFailed(new ILException(-1, "eventTab device is null."));
            return;
        }
        // Ali devices use the video or picture delete by current mode. IMI deletions always send
        // the year and month of the selected day, not of each item, and the month is sent unpadded
        // here and padded inside deleteIMIStorage.
        if (isAliDev(device.getModel())) {
            if (isVideo()) {
                deleteAliCloudEvents(device.getDeviceId(), data, callback);
            } else {
                deleteAliPicEvents(device.getDeviceId(), data, callback);
            }
        } else {
            deleteIMIStorage(device, String.valueOf(currentDate.getYear()),
                    String.valueOf(currentDate.getMonth().getValue()), data, callback);
        }
    }

    /**
     * Deletes IMI sessions by session id for one year and month. On success it removes the items
     * from eventsData, calls the callback, then notifies listeners with isDelete true.
     */
    @Override
    public void deleteIMIStorage(final EventDevice device, final String year, String month, final List<EventItemInfo> data, final ILCallback<Boolean> callback) {
        final String deviceId = device.getDeviceId();
        Ilog.i(TAG, "deleteIMIStorage  iotId: " + deviceId + " year: " + year + " month: " + month);
        List<String> reqArr = new ArrayList<>();
        for (EventItemInfo item : data) {
            reqArr.add(item.getSessionId());
        }
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("productKey", device.getModel());
        params.put("deviceId", deviceId);
        params.put("year", year);
        // Single-digit months are padded, so "3" becomes "03" while "12" stays; an empty month is
        // left out of the request.
        if (!TextUtils.isEmpty(month)) {
            month = month.length() == 1 ? ("0" + month) : month;
            params.put("month", month);
        }
        params.put("sessions", reqArr);

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/imi_storage/session/delete")
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "requestDeleteIMIStorage onSuccess: " + response);
                eventsData.removeAll(data);
                callback.onSuccess(true);
                notifyEventsDataChange(eventsData, true);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "eventStorageSessionInfo failed " + e.toString());
                callback.onFailed(e);
            }
        });
    }

    /**
     * Lists one page of Ali events of the given type rather than the eventType field. An empty
     * first page sends null to listeners, and a non-empty page sets isNextValid from nextValid and
     * publishes.
     */
    @Override
    public void queryAliAllEventsList(final EventDevice device, final int type, final long startTime, final long endTime,
                                      final ILCallback<List<EventItemInfo>> callback) {
        final String deviceId = device.getDeviceId();
        Log.d(TAG, "queryAliEventsList eventType: " + type + " ,pageIndex: " + pageIndex + " ,deviceId: "
                + deviceId + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        mServerApi.getEventPageLst(type, startTime, deviceId, endTime, pageIndex, PAGE_SIZE, new ILCallback<JSONObject>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryAliEventsList failed: " + e.toString());
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "queryAliEventsList success: " + data.toString());
                try {
                    JSONArray array = data.getJSONArray("eventList");
                    if (array.length() == 0) {
                        if (pageIndex == 0) {
                            notifyEventsDataChange(null);
                        }
                        return;
                    }
                    isNextValid = data.optBoolean("nextValid");
                    List<EventItemInfo> result = EventDataHelper.parseAliAllEvents(array, device);
                    notifyEventsSortData(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Lists playback history segments for the selected day in seconds. Pages after the first
     * restart from the start time of the first item in the sorted eventsData, so a later page with
     * no loaded items fails at once.
     */
    @Override
    public void queryAlHistoryEvents(final EventDevice device, final ILCallback<List<EventItemInfo>> callback) {
        Log.d(TAG, "queryAlHistoryEvents deviceId: " + device.getDeviceId() + " ,eventType: " + eventType
                + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        long[] timeRange = TimeUtils.getLocalDateStartTime(currentDate);
        long startTime = timeRange[0] / 1000;
        long endTime = timeRange[1] / 1000;
        if (pageIndex > 0) {
            if (ILCheckUtils.isEmpty(eventsData)) {
                callback.onFailed(new ILException(-1, "eventsData is empty!"));
                return;
            }
            startTime = eventsData.get(0).getStartTime() / 1000;
        }
        // A full page of 128 segments means there may be more: 128 returned sets isNextValid true,
        // and 127 sets it false.
        final int maxTimeListNum = 128;
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(device.getDeviceId());
        info.setModel(device.getModel());
        CameraManagerSDK.getClientMessage(info).updateHistoryTimePaged(startTime, endTime, maxTimeListNum, 0, new ILCallback<List<TimeSegmentedItem>>() {
            @Override
            public void onSuccess(List<TimeSegmentedItem> data) {
                Log.d(TAG, "queryAlHistoryEvents success: " + data);
                if (ILCheckUtils.isEmpty(data)) {
                    if (pageIndex == 0) {
                        notifyEventsDataChange(null);
                    }
                    return;
                }
                // Paging continues only while the device returns exactly the maximum number of
                // segments.
                isNextValid = data.size() == maxTimeListNum;
                List<EventItemInfo> list = EventDataHelper.parseAlHistoryEvents(data, device, eventType);
                notifyEventsSortData(list);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryAlHistoryEvents failed: " + e);
                callback.onFailed(e);
            }
        });
    }

    /**
     * IMI version of the playback history listing, with the same seconds window, restart rule and
     * 128-segment page. It goes through updateHistoryPaged and ImiCallback, whose error code and
     * message become an ILException.
     */
    @Override
    public void queryIMIHistoryEvents(EventDevice device, ILCallback<List<EventItemInfo>> callback) {
        Log.d(TAG, "queryIMIHistoryEvents deviceId: " + device.getDeviceId() + " ,eventType: " + eventType
                + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        long[] timeRange = TimeUtils.getLocalDateStartTime(currentDate);
        long startTime = timeRange[0] / 1000;
        long endTime = timeRange[1] / 1000;
        if (pageIndex > 0) {
            if (ILCheckUtils.isEmpty(eventsData)) {
                callback.onFailed(new ILException(-1, "eventsData is empty!"));
                return;
            }
            startTime = eventsData.get(0).getStartTime() / 1000;
        }

        final int maxTimeListNum = 128;
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(device.getDeviceId());
        info.setModel(device.getModel());
        CameraManagerSDK.getClientMessage(info).updateHistoryPaged(startTime, endTime, maxTimeListNum, 99, new ImiCallback<List<TimeItem>>() {
            @Override
            public void onSuccess(List<TimeItem> result) {
                Log.d(TAG, "queryIMIHistoryEvents success: " + result);
                if (ILCheckUtils.isEmpty(result)) {
                    if (pageIndex == 0) {
                        notifyEventsDataChange(null);
                    }
                    return;
                }
                // As with the Ali history, only a full page of 128 items allows another page.
                isNextValid = result.size() == maxTimeListNum;
                List<EventItemInfo> list = EventDataHelper.parseIMIHistoryEvents(result, device, eventType);
                notifyEventsSortData(list);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Ilog.e(TAG, "queryIMIHistoryEvents failed: " + errorMsg);
                callback.onFailed(new ILException(errorCode, errorMsg));
            }
        });
    }

    /**
     * Loads cloud states for every known device id. A failure is reported as onSuccess(false), and
     * success replaces the whole cached map before reporting true.
     */
    @Override
    public void queryDevicesCloudState(final ILCallback<Boolean> callback) {
        List<String> list = new ArrayList<>();
        for (DeviceInfo deviceInfo : IndependentHelper.getCommDeviceManager().getDevList()) {
            list.add(deviceInfo.getDeviceId());
        }
        IMIServerCloudApi.getInstance().getCloudStatesInfo(list, new ILCallback<Map<String, CloudStateInfos>>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryDevicesCloudState failed: " + e.getMessage());
                callback.onSuccess(false);
            }

            @Override
            public void onSuccess(Map<String, CloudStateInfos> result) {
                Log.d(TAG, "queryDevicesCloudState success: " + result);
                mDevCloudStateMap.clear();
                for (Map.Entry<String, CloudStateInfos> entry : result.entrySet()) {
                    mDevCloudStateMap.put(entry.getKey(), entry.getValue());
                }
                callback.onSuccess(true);
            }
        });
    }

    /**
     * True only when the cached state for the device is 1; unknown devices count as having no
     * cloud.
     */
    public boolean hasCloud(String deviceId) {
        CloudStateInfos state = mDevCloudStateMap.get(deviceId);
        return state != null && state.getState() == 1;
    }

    /**
     * Lists one page of 20 recordings, then looks up events over a window from the last
     * recording's end minus 180000 to the first recording's start. For example, recordings ending
     * at 900000 and starting at 1500000 give 720000 to 1500000. With no events, every recording
     * gets the default label at entry 1; otherwise the recordings are published without that
     * label.
     */
    private void queryAliCloudEventsByVideo(final EventDevice device, final long startTime, final long endTime, final ILCallback<List<EventItemInfo>> callback) {
        final String deviceId = device.getDeviceId();
        Log.d(TAG, "queryAliCloudEventsByVideo eventType: " + eventType + " ,pageIndex: " + pageIndex + " ,deviceId: "
                + deviceId + " ,pageIndex: " + pageIndex + " ,isNextValid: " + isNextValid);
        IPCManager.getInstance().getDevice(deviceId).queryVideoLst(0, (int) (startTime / 1000), (int) (endTime / 1000), 99, pageIndex, 20,
                true, new ILRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, "queryAliCloudEventsByVideo success: " + response);
                        try {
                            JSONObject data = new JSONObject(response);
                            JSONArray aliEventList = data.getJSONArray("recordFileList");
                            if (aliEventList.length() == 0) {
                                // An empty first page sends null to listeners; an empty later page
                                // changes nothing.
                                if (pageIndex == 0) {
                                    notifyEventsDataChange(null);
                                }
                                return;
                            }
                            isNextValid = data.optBoolean("nextValid");

                            final List<EventItemInfo> list = EventDataHelper.parseAliCloudEvents(aliEventList, device, eventType);
                            final long queryStart = list.get(list.size() - 1).getEndTime() - 180000;
                            final long queryEnd = list.get(0).getStartTime();
                            mServerApi.getEventPageLst(0, queryStart, deviceId, queryEnd, 0, 100,
                                    new ILCallback<JSONObject>() {
                                        @Override
                                        public void onFailed(ILException e) {
                                            Ilog.e(TAG, "queryAliEventsList failed: " + e.toString());
                                            callback.onFailed(e);
                                        }

                                        @Override
                                        public void onSuccess(JSONObject data) {
                                            Log.d(TAG, "queryAliEventsList success: " + data.toString());
                                            try {
                                                JSONArray array = data.getJSONArray("eventList");
                                                if (array.length() == 0) {
                                                    // With no events in the window, each recording is
                                                    // labelled with the default type name held at entry
                                                    // 1 of the helper table.
                                                    for (EventItemInfo itemInfo : list) {
                                                        itemInfo.setEventTypeName(EventDataHelper.generateEventTypeArray().get(1).getValue());
                                                    }
                                                    notifyEventsSortData(list);
                                                    return;
                                                }
                                                EventDataHelper.parseAliAllEvents(array, device);
                                                notifyEventsSortData(list);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Ilog.e(TAG, "queryAliEventsList parse json failed: " + e);
                                                callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                                            }
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailed(new ILException(-10000, e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "queryAliCloudEventsByVideo failed: " + e.toString());
                        callback.onFailed(e);
                    }
                });
    }

    /**
     * Only the device types "camera", "door" and "doorbell" have events; the constant comes first,
     * so a null type gives false.
     */
    public boolean hasEvents(String deviceType) {
        return "camera".equals(deviceType) || "door".equals(deviceType) || "doorbell".equals(deviceType);
    }

    /**
     * No duplicate check is made; the same listener added twice is notified twice until release
     * empties the list.
     */
    public void registerEventsDataChangeListener(IEventsDataChangeListener listener) {
        mEventsDataChangeList.add(listener);
    }

    /**
     * Appends only the JSON object entries of from to to, skipping other values. A null or empty
     * from leaves to as it was.
     */
    private static void joinJSONArray(JSONArray to, JSONArray from) {
        if (from == null || from.length() == 0) {
            return;
        }
        for (int i = 0; i < from.length(); i++) {
            JSONObject tmpJsonObject = from.optJSONObject(i);
            if (tmpJsonObject != null) {
                to.put(tmpJsonObject);
            }
        }
    }

    /**
     * Posts the list to each listener on the main thread with isDelete false. The list is null
     * when a first page is empty, or the live eventsData, which the listener reads as it stands
     * when the runnable runs.
     */
    private void notifyEventsDataChange(List<EventItemInfo> list) {
        for (final IEventsDataChangeListener obj : mEventsDataChangeList) {
            if (obj != null) {
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        obj.onEventsDataChange(list, false);
                    }
                });
            }
        }
    }

    /**
     * Same posting as the one-argument form but with the delete flag passed through; it is
     * synchronized on the manager like notifyEventsSortData.
     */
    private synchronized void notifyEventsDataChange(List<EventItemInfo> list, final boolean isDelete) {
        for (final IEventsDataChangeListener obj : mEventsDataChangeList) {
            if (obj != null) {
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        obj.onEventsDataChange(list, isDelete);
                    }
                });
            }
        }
    }

    /**
     * Page 0 replaces eventsData and later pages append, then the whole list is sorted in place
     * and posted. For example, 100 old items plus a first page of 3 leave 3, while a second page
     * of 3 makes 6. Being synchronized keeps the clear, add and sort of two responses from mixing.
     */
    private synchronized void notifyEventsSortData(List<EventItemInfo> list) {
        if (pageIndex == 0) {
            eventsData.clear();
        }
        eventsData.addAll(list);
        EventDataHelper.sortEventsData(eventsData);
        notifyEventsDataChange(eventsData, false);
    }

    /**
     * Drops every listener but keeps eventsData, paging state and caches, which the singleton
     * holds for its next use.
     */
    public void release() {
        if (!ILCheckUtils.isEmpty(mEventsDataChangeList)) {
            mEventsDataChangeList.clear();
        }
    }

    /**
     * Both buttons close the dialog and then call the listener with the matching button constant,
     * so the listener tells them apart by its second argument. The message is formatted with
     * count.
     */
    public void showDeleteDialog(Context context, int count, final DialogInterface.OnClickListener listener) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(context);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        });
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.cancel();
            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        });
        builder.setMessage(context.getString(R.string.imi_delete_multi_pic_video, count));
        builder.show();
    }

    /**
     * 打开设备插件页面
     */
    public void startPluginPage(Context context, String fullPageName, EventDevice device, long startTime) {
        // A null context or device ends the call silently.
        if (context == null || device == null) {
            return;
        }
        // extra carries the flag for the start page, and the page arguments go in a nested bundle.
        // startTime is passed as a string of whole seconds: 5999 ms becomes "5".
        Bundle extra = BundlePool.obtain();
        Bundle segue = new Bundle();
        extra.putBoolean("key_start_core_rn", device.isUseRn());
        segue.putString("startTime", String.valueOf(startTime / 1000));
        extra.putBundle("key_start_page_extra", segue);
        IndependentHelper.getImiHostApi().startDevicePage(context,
                device.getDeviceId(), fullPageName, extra, null);
    }

    /**
     * Receives either null, when a first page is empty, or the live eventsData list; isDelete is
     * true only after a successful deletion.
     */
    public interface IEventsDataChangeListener {
        void onEventsDataChange(List<EventItemInfo> data, boolean isDelete);
    }
}
