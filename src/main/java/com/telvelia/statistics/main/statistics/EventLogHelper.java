/*
 * Static facade that turns typed calls into events on one IEventLog, built by `init` from an
 * IMIStatisticsEvent.Builder. Each helper passes a report type to `postCommon`: click uses 0,
 * monitor 1, crash 2 and user action 3. `postCommon` serializes the EventOption into a map with
 * fastjson, removes keys whose values are empty strings, and passes type, key, data and map to
 * `event`. Before `init`, `postCommon` drops events with a debug log, while `getEventLog` and the
 * plan-cache helpers throw. Events recorded before authorization wait in a static list until
 * `commitTime` posts and clears them.
 */
package com.telvelia.statistics.main.statistics;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.telvelia.statistics.main.statistics.strategy.bean.BasePointParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 统一管理事件日志
 */
public class EventLogHelper {

    private static final String TAG = "EventLogHelper";

    public static final String token = "token";

    /**
     * Null until `init`. It decides whether `postCommon` drops an event and whether `getEventLog`
     * throws.
     */
    private static IEventLog iEventlog;

    public final static String authCode = "authCode";//授权码

    public final static String region = "region";

    public final static String window = "window";

    public final static String viewReference = "viewReference";

    public static final String uid = "uid";

    /**
     * 无token的时间点
     */
    private static final List<BasePointParams> mTimePointValueParams = new ArrayList<>();

    /**
     * 注册日志服务
     */
    public static void init(IMIStatisticsEvent.Builder builder) {
        // Calling `init` again replaces the service, and later events go to the new one.
        iEventlog = builder.build();
    }

    public static boolean initialize() {
        return iEventlog != null;
    }

    private static void testInitialize() {
        if (iEventlog == null) {
            // ExceptionInInitializerError is an Error, so a caller's `catch (Exception e)` will
            // not catch it.
            throw new ExceptionInInitializerError("还未初始化！");
        }
    }

    /**
     * 获取日志服务，未初始化时抛出异常
     */
    public static IEventLog getEventLog() {
        testInitialize();
        return iEventlog;
    }

    public static boolean saveUserIsAddPlan(boolean deviceModelLength, String deviceModel) {
        // Goes through `getEventLog`, so it throws before `init` instead of quietly returning as
        // `postCommon` does.
        return getEventLog().getPrintCache().saveUserIsAddPlan(deviceModelLength, deviceModel);
    }

    public static boolean getUserIsAddPlan(String deviceModel) {
        return getEventLog().getPrintCache().getUserIsAddPlan(deviceModel);
    }


    public static void postCommon(int reportType, String key, EventOption eventOption) {
        postCommon(reportType, key, null, eventOption);
    }

    /**
     * 上传 click 事件
     * @param key       key
     */
    public static void click(String key) {
        // Uses a fresh default option, which carries `sdkVersion` "1.6.9" and nothing else.
        click(key, EventOption.newBuilder().build());
    }

    public static void click(String key, EventOption eventOption) {
        postCommon(0, key, null, eventOption);
    }
    public static void click(String key, Object data) {
        click(key, data, EventOption.newBuilder().build());
    }
    public static void click(String key, Object data,EventOption eventOption) {
        postCommon(0, key, data, eventOption);
    }

    /**
     * 缓存未授权时的事件，调用 commitTime 时提交
     *
     * @param key
     * @param eventOption
     */
    public static void addNoneAuthTime(String key, EventOption eventOption) {
        BasePointParams pointParams = new BasePointParams();
        pointParams.setKeyName(key);
        // Type 1 is the same code that `monitor` posts with.
        pointParams.setReportType(1);
        pointParams.setEventOption(eventOption);
        addNoneAuthTime(pointParams);
    }

    public static void addNoneAuthTime(BasePointParams pointParams) {
        // Null is ignored. Duplicates are kept, and each is posted once by `commitTime`.
        if (pointParams == null) return;
        mTimePointValueParams.add(pointParams);
    }

    /**
     * 提交未授权的事件log
     */
    public static void commitTime() {
        if (mTimePointValueParams.isEmpty()) {
            return;
        }
        // Each queued item is posted with null data, keeping its own report type, key and option.
        for (BasePointParams params : mTimePointValueParams) {
            EventLogHelper.postCommon(params.getReportType(), params.getKeyName(), null,
                    params.getEventOption());
        }
        // Runs after the loop in every case, so each queued item reaches `postCommon` exactly
        // once.
        mTimePointValueParams.clear();
    }

    /**
     * 上传 monitor 事件
     * @param key   key
     * @param eventOption    事件的基本信息
     */
    public static void monitor(String key, EventOption eventOption) {
        EventLogHelper.postCommon(1, key, null, eventOption);
    }
    /**
     * 上传 monitor 事件
     *
     * @param key        key
     * @param data         传送对应参数
     * @param eventOption 事件的基本信息
     */
    public static void monitor(String key, Object data, EventOption eventOption) {
        EventLogHelper.postCommon(1, key, data, eventOption);
    }

    /**
     * 上传 monitor 事件
     *
     * @param key        key
     * @param data         传送对应参数
     */
    public static void monitor(String key, Object data) {
        monitor(key,data,EventOption.newBuilder().build());
    }


    /**
     * 统一上传各种各样的事件信息
     *
     * @param eventType 事件类型
     * @param key       上传类型的名称
     * @param data         对应的信息参数
     * @param eventOption    事件的基本信息
     */
    public static void postCommon(int eventType, String key, Object data,
                                  EventOption eventOption) {

        if (!initialize()) {
            Log.d(TAG, "postCommon: 尚未初始化！");
            return;
        }

        Map<String, Object> extraMap = null;
        if (eventOption != null) {
            if (data != null) {
                // Stores `data` on the caller's option object, so it is serialized into the map
                // and stays on that object if it is reused.
                eventOption.setData(data);
            }
            // The round trip turns the option's getters into a map. For example, with only a uid
            // set, the null-guarded getters give "" for did, model, code and data, and the loop
            // below removes those keys; uid, sdkVersion, takeTime and extra remain.
            extraMap = JSON.parseObject(JSON.toJSON(eventOption).toString(),
                    new TypeReference<Map<String, Object>>() {
                    });
            // A null or empty map ends the call without posting anything, not just without extras.
            if (extraMap == null || extraMap.isEmpty()) return;
            // 去掉值为空字符串的项
            Iterator<String> iterator = extraMap.keySet().iterator();
            // Removing through the iterator keeps the key-set walk from throwing
            // ConcurrentModificationException.
            while (iterator.hasNext()) {
                String extraKey = iterator.next();
                Object extraValue = extraMap.get(extraKey);
                // Only String values are checked; numbers, maps and other objects stay even when
                // empty.
                if (extraValue instanceof String) {
                    String value = (String) extraValue;
                    if (TextUtils.isEmpty(value)) {
                        iterator.remove();
                    }
                }
            }
        }
        Log.d(TAG,
                "event: reportType " + eventType + " key " + key + " data " + data + " extraMap2 "
                        + extraMap + " eventOption " + eventOption);
        // When `eventOption` is null, `extraMap` is still null here and is passed on as null.
        getEventLog().event(eventType, key, data, extraMap);
    }

    /**
     * 上传用户行为事件
     * @param key   key
     * @param eventOption    事件的基本信息
     */
    public static void userAction(String key, EventOption eventOption) {
        EventLogHelper.postCommon(3, key, null, eventOption);
    }

    /**
     * 上传用户行为事件
     * @param key   key
     * @param data 数据参数
     */
    public static void userAction(String key, Object data) {
        userAction(key, data,EventOption.newBuilder().build());
    }
    /**
     * 上传用户行为事件
     * @param key   key
     * @param data 数据参数
     * @param eventOption    事件的基本信息
     */
    public static void userAction(String key, Object data, EventOption eventOption) {
        EventLogHelper.postCommon(3, key, data, eventOption);
    }


    /**
     * 统一上传crash 的各种信息，
     *
     * @param eventOption
     */
    public static void crash(EventOption eventOption) {
        // Unlike the other helpers, a null option cancels the crash event instead of posting with
        // a null map.
        if (eventOption == null) {
            return;
        }
        postCommon(2, "RN_Inside_Error", null,
                eventOption);
    }
}
