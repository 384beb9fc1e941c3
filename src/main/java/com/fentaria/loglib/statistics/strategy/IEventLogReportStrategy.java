package com.fentaria.loglib.statistics.strategy;

import androidx.annotation.Nullable;

import com.fentaria.loglib.statistics.strategy.bean.BasePointParams;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.List;
import java.util.Map;

/**
 * Carries a report out. The map-based report receives the option map, or null when no EventOption
 * was given.
 */
public interface IEventLogReportStrategy {
    
        /**
         *     上传埋点策略
         * @param ruleType 规则
         * @param key key
         * @param value value
         * @param param params
         */
        void report(int ruleType, String key, Object value,@Nullable Map<String,Object> param);
    
    
    /**
     *     上传埋点策略
     * @param ruleType 规则
     * @param key key
     * @param value value
     */
    void report(int ruleType, String key, Object value);
    
    /**
     * @param params 后台业务 特殊需求 不设置过滤规则 便于分析
     */
    void reportNoneAuth(BasePointParams params);
    
    void report(BasePointParams basePointParams);

    void reportList(List<TimePointValueParams> list);
    }
