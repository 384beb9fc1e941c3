/*
 * Each event is filtered through an optional print cache and then passed to an optional report
 * strategy. Both are fixed at construction from a Builder. The Builder's build() supplies a
 * DefaultPrintCacheStrategy when none was set, so every instance made through build() filters.
 */
package com.telvelia.statistics.main.statistics;

import android.app.Application;

import com.telvelia.statistics.main.statistics.strategy.IEventLogReportStrategy;

import java.util.Map;

/**
 * The event log: events the print cache lets through go to the report strategy.
 */
public class IMIStatisticsEvent implements IEventLog {

    private final IEventLogReportStrategy reportStrategy;
    private final IPrintCacheStrategy printCache;

    public IMIStatisticsEvent(Builder builder) {
        this.reportStrategy = builder.reportStrategy;
        this.printCache = builder.printCache;
    }

    @Override
    public void event(int eventType, String key, Object data, Map<String, Object> extras) {
        // A null print cache lets every event through. A non-null one drops the event when isPrint
        // returns false, before anything is reported.
        if (printCache != null && !printCache.isPrint(eventType, key, data, extras)) {
            return;
        }
        // With no report strategy, events that pass the filter go nowhere. The four-argument
        // report is used so the extras reach the strategy.
        if (reportStrategy != null) {
            reportStrategy.report(eventType, key, data, extras);
        }
    }

    @Override
    public IPrintCacheStrategy getPrintCache() {
        return printCache;
    }

    public static class Builder {
        private final Application application;
        private IEventLogReportStrategy reportStrategy;
        private IPrintCacheStrategy printCache;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setCountReportStrategy(IEventLogReportStrategy strategy) {
            this.reportStrategy = strategy;
            return this;
        }

        public Builder setPrintCacheStrategy(IPrintCacheStrategy printCache) {
            this.printCache = printCache;
            return this;
        }

        public IMIStatisticsEvent build() {
            // Only this path fills in a default. Calling the public constructor with a Builder
            // directly keeps a null print cache.
            if (printCache == null) {
                printCache = new DefaultPrintCacheStrategy(application, null);
            }
            return new IMIStatisticsEvent(this);
        }
    }
}
