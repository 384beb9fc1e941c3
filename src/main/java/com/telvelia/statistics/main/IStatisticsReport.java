/*
 * Reporting contract: init takes the context and a StatisticsConfig, and reportCustomEvent sends
 * one named event with string parameters.
 */
package com.telvelia.statistics.main;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Sends statistics events to the log service.
 */
public interface IStatisticsReport {

    void init(@NonNull Context context, @NonNull StatisticsConfig config);

    void reportCustomEvent(@NonNull String keyName, @NonNull Map<String, String> params);

    /** Initialises on first use, then changes credentials and target of later reports. */
    void updateReportInfo(@NonNull Context context, @NonNull StatisticsConfig config);
}
