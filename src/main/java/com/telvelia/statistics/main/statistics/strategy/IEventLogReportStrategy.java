/*
 * Contract for delivering events: single values with or without properties, batches of value maps
 * under one tag, and a separate reportNoneAuth path that takes a map of infos.
 */
package com.telvelia.statistics.main.statistics.strategy;

import java.util.List;
import java.util.Map;

/**
 * Sends one event type (0 click, 1 monitor, 2 crash, 3 user action) with its key and data.
 */
public interface IEventLogReportStrategy {

    void report(int reportType, String eventTag, Object value);

    void report(int reportType, String eventTag, Object value, Map<String, Object> properties);

    void reportList(int reportType, String eventTag, List<Map<String, Object>> values);

    void reportNoneAuth(int reportType, String eventTag, Map<String, Object> noneAuthInfos);
}
