/*
 * Static entry point that routes app analytics calls to the single IEventLog passed to init. Click
 * and custom-event overloads all go through event(int, ...), which turns an optional EventOption
 * into a parameter map of did, model and the user's experience-plan flag. Error records are posted
 * at once on the no-auth path, while timing records wait in a static buffer until commitTime sends
 * them as one batch. init must run before any method that reaches getEventLog.
 */
package com.fentaria.loglib.statistics;

import android.text.TextUtils;

import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.annotation.CrashKey;
import com.fentaria.loglib.statistics.annotation.ReportType;
import com.fentaria.loglib.statistics.strategy.bean.BasePointParams;
import com.fentaria.loglib.statistics.strategy.bean.CrashPointParams;
import com.fentaria.loglib.statistics.strategy.bean.ErrorPointValueParams;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志事件 抽象成 接口 {@link IEventLog}
 *
 */
public class EventLogHelper {
    private static final String TAG = "EventLogHelper";
    /**
     * 先 初始化
     */
    private static IEventLog iEventlog;
    /**
     * Timing records waiting for commitTime; static state with no size limit, so every added entry
     * stays until a commit gets past the post.
     */
    private static final List<TimePointValueParams> mTimePointValueParams = new ArrayList<>();

    /**
     * Replaces any earlier log, so calling it again sends all later reports to the new instance.
     */
    public static void init(IEventLog eventLog) {
        iEventlog = eventLog;
    }

    public static IEventLog getEventLog() {
        testInitialize();
        return iEventlog;
    }
    /**
     * ========= 点击事件 =========
     *
     * @param eventKey
     */
    public static void click(String eventKey, EventOption option) {
        event(ReportType.CLICK, eventKey, null, option);
    }

    public static void click(String eventKey, Object value, EventOption option) {
        event(ReportType.CLICK, eventKey, value, option);
    }

    public static void click(String eventKey) {
        event(ReportType.CLICK, eventKey, null, null);
    }

    public static void click(String eventKey, Object value) {
        event(ReportType.CLICK, eventKey, value, null);
    }

    /**
     * ========= 自定义事件 =========
     *
     * @param eventKey
     * @param value
     */
    public static void event(String eventKey, Object value) {
        Ilog.d(TAG, "  event  key :  " + eventKey + " value :" + value);
        event(ReportType.EVENT, eventKey, value, null);
    }

    /**
     * 自定义事件
     *
     * @param eventKey
     * @param value
     */
    public static void event(String eventKey, Object value, EventOption eventOption) {
        // eventOption must be non-null here, because its toString is called while building the
        // debug line.
        Ilog.d(TAG, "  event  key :  " + eventKey + " value :" + value + " eventOption " + eventOption.toString());
        event(ReportType.EVENT, eventKey, value, eventOption);
    }

    /**
     * Takes the same EVENT route as event(String, Object, EventOption), with the same non-null
     * requirement on eventOption.
     */
    public static void eventCrashForPlugin(String eventKey, Object value, EventOption eventOption) {
        Ilog.d(TAG, "  event  key :  " + eventKey + " value :" + value + " eventOption " + eventOption.toString());
        event(ReportType.EVENT, eventKey, value, eventOption);
    }

    /**
     * ========= 后台业务事件 =========
     *
     * @param eventKey
     * @param param
     */
    public static void eventPostNoneAuthError(String eventKey, ErrorPointValueParams param) {
        if (param == null) {
            return;
        }
        postNoneAuth(eventKey, param);
    }

    public static void addNoneAuthTime(TimePointValueParams param) {
        if (param == null) {
            return;
        }
        // Only buffers; nothing is sent until commitTime.
        mTimePointValueParams.add(param);
    }

    public static void commitTime() {
        if (mTimePointValueParams.isEmpty()) {
            return;
        }
        // If the post throws, the clear below is skipped and the entries stay buffered for the
        // next commit.
        getEventLog().postNoneAuthList(mTimePointValueParams);
        mTimePointValueParams.clear();
    }

    private static void postNoneAuth(String eventKey, BasePointParams param) {
        Ilog.d(TAG, "postNoneAuth  key :  " + eventKey + " pointParams " + param.toString());
        eventNoneAuthPost(ReportType.EVENT, eventKey, param);
    }

    /**
     * 保存当前用户是否是“用户体验计划用户” <p>
     * 已有缓存值时直接返回缓存值, 不再保存
     *
     * @param isAdded true代表加入"用户体验计划" false则相反
     * @param uid     一个应用中可能有多个用户登录,以用户id作为存储标志值
     * @return 已缓存时返回缓存值, 否则 true保存成功, false 保存失败
     */
    public static boolean saveUserIsAddPlan(boolean isAdded, String uid) {
        return getEventLog().saveUserIsAddPlan(isAdded, uid);
    }

    /**
     * 从 sp 文件获取是否是“用户体验计划用户”<p/>
     *
     * @param uid 一个应用中可能有多个用户登录,以用户id作为存储标志值
     * @return true: 是, false: 否
     */
    public static boolean getUserIsAddPlan(String uid) {
        return getEventLog().getUserIsAddPlan(uid);
    }


    /**
     * Without an option the map stays null, so IMIStatisticsEvent reports the event with no extra
     * parameters and skips its plan-flag check.
     */
    public static void event(int eventRuleType, String eventKey, Object eventValue, EventOption eventOption) {
        Map<String, Object> param = null;
        if (eventOption != null) {
            param = new HashMap<>();
            param.put("did", eventOption.getDid());
            param.put("model", eventOption.getModel());
            // The plan flag is looked up by uid when one is set, otherwise by model and did
            // joined; e.g. model "cam" and did "42" look up key "cam42".
            if (!TextUtils.isEmpty(eventOption.getUid())) {
                param.put(IMIStatisticsEvent.PRINT_KEY, getUserIsAddPlan(eventOption.getUid()));
            } else {
                param.put(IMIStatisticsEvent.PRINT_KEY, getUserIsAddPlan(eventOption.getModel() + eventOption.getDid()));
            }
        }

        // When an option is given, getUserIsAddPlan above has already called getEventLog, so an
        // uninitialized helper throws before reaching this line.
        getEventLog().event(eventRuleType, eventKey, eventValue, param);
    }

    public static void eventNoneAuthPost(int eventRuleType, String eventKey, BasePointParams pointParams) {
        if (pointParams == null) {
            return;
        }
        getEventLog().postNoneAuth(eventRuleType, eventKey, pointParams);
    }

    public static void postRNCrashInfo(CrashPointParams pointParams) {
        if (pointParams == null) {
            return;
        }
        // IMIStatisticsEvent writes the RN crash key and ReportType.CRASH onto pointParams before
        // reporting.
        getEventLog().event(ReportType.CRASH, CrashKey.RN, pointParams);
    }

    /**
     * Guard behind getEventLog; it throws an Error, not an Exception, so catch (Exception) blocks
     * in callers do not intercept it.
     */
    private static void testInitialize() {
        if (iEventlog == null) throw new ExceptionInInitializerError("还未初始化！");
    }
}
