/*
 * Callback pair that IMINetworkListener calls around each traced HTTP call.
 */
package com.veldevan.independent.http.retrofit;

import com.veldevan.independent.http.data.NetworkTraceBean;

/**
 * Told when a traced request starts and when its trace is complete.
 */
public interface TraceListener {

    /**
     * Called with the call's URL.
     */
    void tracStart(String url);

    /**
     * Called with the bean after its durations are computed.
     */
    void traceEnd(NetworkTraceBean traceBean);
}
