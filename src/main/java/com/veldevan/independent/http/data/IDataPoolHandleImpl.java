/*
 * A process-wide singleton map from URL to NetworkTraceBean. Any caller that asks with the same
 * URL gets the same bean, created on first request.
 */
package com.veldevan.independent.http.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest network trace of each URL, so the logging interceptor and the event listener
 * of one request write into the same NetworkTraceBean.
 */
public class IDataPoolHandleImpl {

    private static final IDataPoolHandleImpl INSTANCE = new IDataPoolHandleImpl();

    /**
     * ConcurrentHashMap, so lookups from several OkHttp threads need no outer lock; it rejects
     * null keys.
     */
    private final Map<String, NetworkTraceBean> traces = new ConcurrentHashMap<>();

    public static IDataPoolHandleImpl getInstance() {
        return INSTANCE;
    }

    private IDataPoolHandleImpl() {
    }

    public NetworkTraceBean getNetworkTraceModel(String url) {
        // Null becomes the empty key, because the map cannot store null.
        String key = url == null ? "" : url;
        NetworkTraceBean bean = traces.get(key);
        if (bean == null) {
            bean = new NetworkTraceBean();
            bean.setUrl(key);
            // If two threads create a bean at once, only the first is stored and the other adopts
            // it, so both write into one bean.
            NetworkTraceBean old = ((ConcurrentHashMap<String, NetworkTraceBean>) traces).putIfAbsent(key, bean);
            if (old != null) {
                bean = old;
            }
        }
        return bean;
    }

    public void removeNetworkTraceModel(String url) {
        // Null is ignored, so a bean stored for a null URL is not removed here.
        if (url != null) {
            traces.remove(url);
        }
    }
}
