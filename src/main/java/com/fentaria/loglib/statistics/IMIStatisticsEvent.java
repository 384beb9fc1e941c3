/*
 * Implements IEventLog by forwarding reports to a pluggable IEventLogReportStrategy and keeping
 * per-user experience-plan flags in SharedPreferences. Map-based events pass two gates first: the
 * global isPrint switch and the PRINT_KEY flag inside the map. BasePointParams reports are stamped
 * with key and type and forwarded without either gate. Plan flags are cached in memory per uid
 * after the first read or write, so save and get share that cache. The strategy must be set
 * through the Builder before any report, since every report method calls it directly.
 */
package com.fentaria.loglib.statistics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.fentaria.loglib.statistics.strategy.IEventLogReportStrategy;
import com.fentaria.loglib.statistics.strategy.bean.BasePointParams;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手动 指定上传策略
 */

public class IMIStatisticsEvent implements IEventLog {

    public final static String PRINT_KEY = "Print_KEY";

    private boolean isPrint = true;

    /**
     * Per-uid cache of the plan flag; once an entry exists, getUserIsAddPlan no longer reads
     * preferences for that uid.
     */
    private final HashMap<String, Boolean> mHashMap = new HashMap<>();

    private final Context context;

    private final IEventLogReportStrategy mIEventLogReportStrategy;

    public IMIStatisticsEvent(Builder builder) {
        this.mIEventLogReportStrategy = builder.mIEventLogReportStrategy;
        this.context = builder.context;
    }


    public boolean isPrint() {
        return isPrint;
    }

    /**
     * 日志是否打印
     *
     * @param print 默认打印日志
     */
    @Override
    public void setPrint(boolean print) {
        this.isPrint = print;
    }

    @Override
    public void event(int ruleType, String key, Object value) {
        event(ruleType, key, value, null);
    }

    @Override
    public void event(int ruleType, String key, BasePointParams params) {

        // Mutates the caller's params object, so any key and type set on it earlier are
        // overwritten.
        params.setEventKey(key);
        params.setReportType(ruleType);
        mIEventLogReportStrategy.report(params);
    }

    @Override
    public void postNoneAuth(int ruleType, String key, BasePointParams params) {
        params.setEventKey(key);
        params.setReportType(ruleType);
        mIEventLogReportStrategy.reportNoneAuth(params);
    }

    @Override
    public void postNoneAuthList(List<TimePointValueParams> list) {
        mIEventLogReportStrategy.reportList(list);
    }

    @Override
    public void postPoint(int ruleType, String eventKey, BasePointParams t) {
        t.setEventKey(eventKey);
        t.setReportType(ruleType);
        mIEventLogReportStrategy.reportNoneAuth(t);
    }

    @Override
    public void event(int ruleType, String key, Object value, Map<String, Object> param) {
        if (!isPrint()) return;
        // A non-empty map must hold a Boolean under PRINT_KEY, or unboxing throws. Example: a user
        // with no saved plan flag reads false, so their option-bearing events are dropped here.
        if (param != null && param.size() > 0 && !((boolean) param.get(PRINT_KEY)))
            return;

        mIEventLogReportStrategy.report(ruleType, key, value, param);
    }

    @Override
    public boolean saveUserIsAddPlan(boolean isAdded, String uid) {

        // When the cached value for a uid already equals isAdded, that value is returned without
        // writing again.
        Boolean mIsRd = mHashMap.get(uid);
        if (mIsRd != null && mIsRd == isAdded) return mIsRd;

        // Each uid gets its own preferences file, holding the single boolean under key.
        SharedPreferences preferences = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, isAdded);
        // The cache is set before commit, so it holds isAdded even if commit returns false.
        mHashMap.put(uid, isAdded);
        return editor.commit();
    }

    private final String key = "key_user_expericent_plan";

    @Override
    public boolean getUserIsAddPlan(String uid) {
        Boolean mIsRd = mHashMap.get(uid);
        if (mIsRd == null) {
            SharedPreferences preferences = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
            boolean isAdd = preferences.getBoolean(key, false);
            mHashMap.put(uid, isAdd);
            return isAdd;
        } else {
            return mHashMap.get(uid);
        }
    }

    public static class Builder {
        private final Context context;

        private IEventLogReportStrategy mIEventLogReportStrategy;

        public Builder(Application application) {
            this.context = application;
        }

        public Builder setCountReportStrategy(IEventLogReportStrategy strategy) {
            this.mIEventLogReportStrategy = strategy;
            return this;
        }

        public IMIStatisticsEvent build() {
            return new IMIStatisticsEvent(this);
        }
    }

}
