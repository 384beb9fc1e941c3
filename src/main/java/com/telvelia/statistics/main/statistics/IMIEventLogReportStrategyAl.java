/*
 * Turns app events into flat string maps and passes them to StatisticsSDK.reportCustomEvent. The
 * report, reportList and reportNoneAuth entry points funnel into the four-argument report, which
 * JSON-encodes each property value. It then calls doReportEvent, which picks a category key from
 * tagKey and copies the String entries of the common-params map. It adds the properties JSON under
 * that key, then device, time and id fields. A non-empty common map must be supplied through
 * setReportCommon first, or every event is rejected and only logged.
 */
package com.telvelia.statistics.main.statistics;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.utils.TimeUtils;
import com.telvelia.statistics.main.StatisticsConfig;
import com.telvelia.statistics.main.StatisticsSDK;
import com.telvelia.statistics.main.statistics.strategy.IEventLogReportStrategy;
import com.telvelia.statistics.main.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Strategy for reporting event logs; implements IEventLogReportStrategy
 * and overrides the report methods
 */
public class IMIEventLogReportStrategyAl implements IEventLogReportStrategy {

    private static final String KEY_NAME = "keyName";
    private static final String CLICK = "click";
    private static final String CRASH = "crash";
    private static final String MONITOR = "monitor";
    private static final String userAction = "userAction";
    private static final String TAG = IMIEventLogReportStrategyAl.class.getSimpleName();
    /**
     * Taken once per instance from the same device-id call that fills "utdid", so every event from
     * this object carries the same traceId.
     */
    private final String traceId = generateTraceIdStr();
    /**
     * The default getter returns a new empty map, so checkReportCommonParams throws on every event
     * until setReportCommon supplies a non-empty one.
     */
    private ReportCommonGetter reportCommonGetter = () -> new ArrayMap<>();
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
    private final Context mContext;

    /**
     * Both constructors keep the application context for the later device-info lookup; this one
     * also pushes the config to the SDK singleton.
     */
    public IMIEventLogReportStrategyAl(Context context, StatisticsConfig config) {
        this.mContext = context.getApplicationContext();
        StatisticsSDK.get().updateReportInfo(context, config);
    }

    /**
     * Only sets the server region; no config is passed to the SDK here.
     */
    public IMIEventLogReportStrategyAl(Context context, int serverRegion) {
        this.mContext = context.getApplicationContext();
        StatisticsSDK.setServerRegion(context, serverRegion);
    }

    private static String generateTraceIdStr() {
        return Utils.getDeviceIdInner();
    }

    /**
     * Filled lazily on the first putDeviceInfo; if the lookup returns null, it is retried on the
     * next event.
     */
    private Map<String, String> deviceInfos;


    /**
     * Puts are ordered: device infos, then time fields, then utdid, systemVersion, userOS and
     * traceId, so each later put overwrites the same key from earlier steps or from the common
     * map.
     */
    private void putDeviceInfo(Map<String, String> reportMap) {
        if (deviceInfos == null && mContext != null) {
            deviceInfos = Utils.getDeviceInfos(mContext);
        }
        if(deviceInfos != null) {
            reportMap.putAll(deviceInfos);
        }

        // The Log serves only as a holder for the four time fields, which are then copied into the
        // string map.
        Log log = new Log();
        add_time(log);

        Map<String, String> logContent = log.getContent();
        Set<Map.Entry<String, String>> entries = logContent.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                android.util.Log.e(TAG, " local_timestamp()# error : key null  ");
                continue;
            }
            String value = entry.getValue();
            reportMap.put(key, value);
        }

        reportMap.put("utdid", Utils.getDeviceIdInner());
        reportMap.put("systemVersion", "ANDROID-API:" + android.os.Build.VERSION.SDK_INT);
        reportMap.put("userOS", "android");
        reportMap.put("traceId", traceId);

    }


    /**
     * local_time
     * local_timestamp
     *
     * @param log 基Log
     * @return 是否填充成功
     */

    boolean add_time(Log log) {



        // One wall-clock reading feeds both local_time and local_timestamp; the pattern puts the
        // milliseconds after a colon, as in "…:12:05:042".
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date();
        date.setTime(currentTimeMillis);
        log.putContent("local_time", mSimpleDateFormat.format(date));

        log.putContent("local_timestamp", currentTimeMillis);

        // The "_fixed" pair comes from the SLS library's TimeUtils clock instead of the device
        // clock.
        long timeInMillis = TimeUtils.getTimeInMillis();
        date.setTime(timeInMillis);
        log.putContent("local_time_fixed", mSimpleDateFormat.format(date));

        log.putContent("local_timestamp_fixed", timeInMillis);
        return true;
    }

    public void setReportCommon(ReportCommonGetter reportCommon) {
        this.reportCommonGetter = reportCommon;
    }

    public void doReportEvent(int tagKey, String event, Map<String, String> properties) {

        // tagKey 0 maps to "click", 2 to "crash", 3 to "userAction"; any other value, such as 1,
        // stays "monitor".
        String props = "monitor";
        if (tagKey == 2) {
            props = CRASH;
        }
        if (tagKey == 0) {
            props = CLICK;
        }
        if (tagKey == 3) {
            props = userAction;
        }
        checkReportCommonParams();
        // Mutates the caller's map; an existing "keyName" property is replaced by the event tag.
        properties.put(KEY_NAME, event);

        Map<String, String> reportMap = new HashMap<>();



        Map<String, Object> reportCommonMap = reportCommonGetter.getReportCommonMap();
        Set<Map.Entry<String, Object>> entries = reportCommonMap.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            if (TextUtils.isEmpty(key)) {
                android.util.Log.e(TAG, " baseReportEvent()# error : key null  ");
                continue;
            }
            Object value = entry.getValue();
            // Common entries whose value is not a String are dropped with an error log, e.g. an
            // Integer 5 never reaches the report.
            if (value instanceof String) {
                reportMap.put(entry.getKey(), String.valueOf(entry.getValue()));
            } else {
                android.util.Log.e(TAG, " baseReportEvent()# error : must be String value: " + value);
                continue;
            }

        }
        // All properties go in as one JSON text under the category key, e.g. tagKey 0, event
        // "login" gives "click" → {"keyName":"login",…}.
        reportMap.put(props, JSON.toJSON(properties).toString());

        putDeviceInfo(reportMap);

        android.util.Log.d(TAG, "event： " + event + " reportKey " + props + "\n properties: " + properties + " \n reportMap " + reportMap);

        StatisticsSDK.get().reportCustomEvent(props, reportMap);


    }

    /**
     * A null or empty common map fails fast with IllegalArgumentException; report() catches it,
     * but direct callers of doReportEvent receive it.
     */
    private void checkReportCommonParams() {
        //logic check reportCommonParams
        Map<String, Object> reportCommon = this.reportCommonGetter.getReportCommonMap();
        if (reportCommon == null || reportCommon.isEmpty()) {
            throw new IllegalArgumentException("reportCommon params must be init!");
        }
    }

    @Override
    public void report(int reportType, String eventTag, Object value) {
        report(reportType, eventTag, value, new HashMap<>());
    }

    @Override
    public void reportList(int reportType, String eventTag, List<Map<String, Object>> values) {
        // Each map becomes its own report call, with the map as its properties.
        for (Map<String, Object> value : values) {
            // Each map is sent as its own event; an empty list sends nothing.
            report(reportType, eventTag, null, value);
        }
    }

    @Override
    public void reportNoneAuth(int reportType, String eventTag, Map<String, Object> noneAuthInfos) {
        report(reportType, eventTag, null, noneAuthInfos);
    }

    /**
     * Environmental preparation before reporting
     *
     * @param tagKey     report type
     * @param value      实体类 对象
     * @param properties 环境信息k-v
     */
    @Override
    public void report(int tagKey, String tag, @Nullable Object value,
                       @Nullable Map<String, Object> properties) {

        android.util.Log.d(TAG, "report: tagKey " + tag + " " + properties);

        Map<String, String> props = new HashMap<>();
        if (properties != null) {
            Set<Map.Entry<String, Object>> entries = properties.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Every value is replaced by its fastjson form, so a List [1,2] becomes the string
                // "[1,2]".
                props.put(entry.getKey(), JSON.toJSON(entry.getValue()).toString());
            }
        }
        // The catch turns a missing common map or any failure in the SDK call into an error log;
        // nothing reaches the caller.
        try {
            doReportEvent(tagKey, tag, props);
        } catch (Exception e) {
            android.util.Log.e(TAG, "report()# Exception: " + e.toString());
        }
    }


    /**
     * The getter is called twice per event, once for the check and once for the copy, so it should
     * return the same content both times.
     */
    public interface ReportCommonGetter {
        Map<String, Object> getReportCommonMap();
    }


}
