/*
 * Wires the statistics pipeline once. It builds the report strategy for the region and attaches a
 * supplier that copies the app's common parameters into a fresh map on every call. It then hands
 * the strategy and print cache to EventLogHelper.init through the event builder.
 */
package com.telvelia.statistics.main.statistics;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up {@link EventLogHelper}: events go through the print cache to the log service of the
 * given region, each with the common parameters.
 */
public class EventInitHelper {

    /**
     * Supplies the parameters every event carries (uid, region, ...), read anew for each event.
     */
    public interface CommonParamsGetter {
        Map<String, String> getCommonParams();
    }

    public static void initDefault(Application application, CommonParamsGetter commonParams,
                                   int serverRegion, IPrintCacheStrategy printCache) {
        IMIEventLogReportStrategyAl strategy = new IMIEventLogReportStrategyAl(application, serverRegion);
        strategy.setReportCommon(() -> {
            Map<String, Object> map = new HashMap<>();
            // A null getter or a null result gives an empty map instead of failing.
            Map<String, String> params = commonParams == null ? null : commonParams.getCommonParams();
            if (params != null) {
                map.putAll(params);
            }
            return map;
        });
        EventLogHelper.init(new IMIStatisticsEvent.Builder(application)
                .setCountReportStrategy(strategy)
                .setPrintCacheStrategy(printCache));
    }
}
