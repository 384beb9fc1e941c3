/*
 * Collects, per URL, the wall-clock moments of named network events and derives durations from
 * them. Event names are the constants below, and saveEvent stamps the current time under one of
 * them. Once the final event is in, computeTrace subtracts start from end for the total, DNS and
 * connect spans. The maps are returned directly, so callers clear or read them in place.
 */
package com.veldevan.independent.http.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Timing of one request to a URL: the moments each network event happened (networkEventsMap,
 * milliseconds), the durations worked out from them (traceItemList) and what the logging
 * interceptor recorded about the request (reqLogInfo).
 */
public class NetworkTraceBean {

    public static final String CALL_START = "callStart";
    public static final String DNS_START = "dnsStart";
    public static final String DNS_END = "dnsEnd";
    public static final String CONNECT_START = "connectStart";
    public static final String CONNECT_END = "connectEnd";
    public static final String REQUEST_HEADERS_START = "requestHeadersStart";
    public static final String RESPONSE_BODY_END = "responseBodyEnd";
    public static final String CALL_END = "callEnd";
    public static final String CALL_FAILED = "callFailed";

    /** whole call, from start to end */
    public static final String TRACE_NAME_TOTAL = "traceNameTotal";
    public static final String TRACE_NAME_DNS = "traceNameDns";
    public static final String TRACE_NAME_CONNECT = "traceNameConnect";

    private String url;
    /**
     * LinkedHashMap keeps the order in which events first arrived; saving an event again updates
     * its time but not its position.
     */
    private final Map<String, Long> networkEventsMap = new LinkedHashMap<>();
    /**
     * Holds Long durations under the TRACE_NAME_ keys despite the Object value type.
     */
    private final Map<String, Object> traceItemList = new LinkedHashMap<>();
    private Map<String, String> reqLogInfo = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Long> getNetworkEventsMap() {
        return networkEventsMap;
    }

    public Map<String, Object> getTraceItemList() {
        return traceItemList;
    }

    public Map<String, String> getReqLogInfo() {
        return reqLogInfo;
    }

    public void setReqLogInfo(Map<String, String> reqLogInfo) {
        // Null becomes an empty map, so getReqLogInfo never returns null.
        this.reqLogInfo = reqLogInfo == null ? new LinkedHashMap<>() : reqLogInfo;
    }

    /**
     * Records that an event happened now.
     */
    public void saveEvent(String eventName) {
        // A repeated event overwrites the earlier time, so only the latest occurrence counts.
        networkEventsMap.put(eventName, System.currentTimeMillis());
    }

    /**
     * Works out the durations from the recorded events.
     */
    public void computeTrace() {
        // The total ends at CALL_END when present, otherwise at CALL_FAILED. For example,
        // callStart 1000 and callEnd 1250 give traceNameTotal 250.
        putSpan(TRACE_NAME_TOTAL, CALL_START, networkEventsMap.containsKey(CALL_END) ? CALL_END : CALL_FAILED);
        putSpan(TRACE_NAME_DNS, DNS_START, DNS_END);
        putSpan(TRACE_NAME_CONNECT, CONNECT_START, CONNECT_END);
    }

    private void putSpan(String name, String from, String to) {
        Long start = networkEventsMap.get(from);
        Long end = networkEventsMap.get(to);
        // A span whose start or end is missing is skipped, leaving any earlier value in
        // traceItemList until someone clears it.
        if (start != null && end != null) {
            traceItemList.put(name, end - start);
        }
    }

    @Override
    public String toString() {
        return "NetworkTraceBean{url='" + url + "', events=" + networkEventsMap + ", trace=" + traceItemList + '}';
    }
}
