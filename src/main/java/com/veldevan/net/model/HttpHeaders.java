/*
 * ILBaseApi keeps its common headers in one of these. Both put methods go through put(key, value),
 * so merging another HttpHeaders copies its entries in order and drops null keys or values. The
 * user agent is a static value shared by every instance, not an entry in the map.
 */
package com.veldevan.net.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求头: 保持插入顺序, 同名的头后放入的覆盖先放入的
 */
public class HttpHeaders implements Serializable {

    /** The User-Agent every request of ILBaseApi sends; set once at SDK start. */
    private static String userAgent;

    /**
     * Keys are matched exactly, so names that differ only in case are stored as two entries;
     * writing to the map directly skips the null check in put.
     */
    public LinkedHashMap<String, String> headersMap;

    public HttpHeaders() {
        headersMap = new LinkedHashMap<>();
    }

    public HttpHeaders(String key, String value) {
        this();
        put(key, value);
    }

    /**
     * A null key or value is skipped, so the map never holds a header OkHttp would reject.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(HttpHeaders headers) {
        // A null source, or one with a null or empty map, adds nothing.
        if (headers != null && headers.headersMap != null && !headers.headersMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String get(String key) {
        return headersMap.get(key);
    }

    public String remove(String key) {
        return headersMap.remove(key);
    }

    public void clear() {
        headersMap.clear();
    }

    public boolean isEmpty() {
        return headersMap.isEmpty();
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setUserAgent(String agent) {
        // An empty agent is stored as null, so getUserAgent returns either null or a non-empty
        // string.
        userAgent = TextUtils.isEmpty(agent) ? null : agent;
    }

    @Override
    public String toString() {
        return "HttpHeaders{" + "headersMap=" + headersMap + '}';
    }
}
