package com.fentaria.loglib.statistics;

import com.fentaria.loglib.statistics.strategy.bean.BasePointParams;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.List;
import java.util.Map;

/**
 * Every EventLogHelper call runs through the single instance passed to EventLogHelper.init.
 */
public interface IEventLog {

    /**
     * 日志是否打印
     *
     * @param print 默认打印日志
     */
    void setPrint(boolean print);

    /**
     * 事件上报
     *
     * @param ruleType 规则
     * @param key      key
     * @param value    value
     * @param param    上报参数
     */
    void event(int ruleType, String key, Object value, Map<String, Object> param);

    /**
     * 事件上报
     *
     * @param ruleType 规则
     * @param key      key
     * @param value    value
     */
    void event(int ruleType, String key, Object value);

    /**
     * 事件上报
     *
     * @param ruleType 规则
     * @param key      key
     * @param params   上报参数
     */
    void event(int ruleType, String key, BasePointParams params);

    /**
     * 事件上报
     * 不经过 事件过滤 直接上报
     *
     * @param ruleType
     * @param key
     * @param params
     */
    void postNoneAuth(int ruleType, String key, BasePointParams params);

    /**
     * Batch of time points sent in one call; it has no ruleType or key, because each item already
     * holds its own.
     */
    void postNoneAuthList(List<TimePointValueParams> t);

    /**
     * @param t        params  BasePointParams 子类
     * @param eventKey 事件字符串
     */
    void postPoint(int ruleType, String eventKey, BasePointParams t);

    /**
     * @param isAdd true代表加入"用户体验计划" false则相反
     * @param uid   一个应用中可能有多个用户登录, 以用户id / 设备id 作为存储标志值
     *              保存当前用户是否是“用户体验计划用户” <p>
     */
    boolean saveUserIsAddPlan(boolean isAdd, String uid);

    /**
     * @param uid 一个应用中可能有多个用户登录,以 用户id / 设备id 作为存储标志值
     * @return true: 是, false: 否
     * 从 sp 文件获取是否是“用户体验计划用户”<p/>
     */
    boolean getUserIsAddPlan(String uid);
}
