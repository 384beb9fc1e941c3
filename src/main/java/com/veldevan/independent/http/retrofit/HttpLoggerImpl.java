/*
 * Connects the logging interceptor and trace events to the per-URL trace models in
 * IDataPoolHandleImpl: it clears request info when a trace starts, stores a copy of the captured
 * params map, and prints the text log.
 */
package com.veldevan.independent.http.retrofit;

import android.util.Log;

import com.veldevan.independent.http.data.IDataPoolHandleImpl;
import com.veldevan.independent.http.data.NetworkTraceBean;
import com.fentaria.loglib.Ilog;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpLoggerImpl implements TraceListener, IMIHttpLoggingInterceptor.Logger {
    public static final String LINE_BREAK = "\r\n";
    private final String TAG;

    public HttpLoggerImpl() {
        TAG = "okhttp-log";
    }


    @Override
    public void tracStart(String url) {
        // Clears the stored request info for this URL so data from an earlier request to the same
        // URL is not reported with this one.
        IDataPoolHandleImpl.getInstance().getNetworkTraceModel(url).getReqLogInfo().clear();
    }

    @Override
    public void traceEnd(NetworkTraceBean traceBean) {
        Log.d(TAG, "traceEnd: " + traceBean.getReqLogInfo().toString());
    }

    @Override
    public void log(String message, String key) {
        // The key argument is the request URL, as the interceptor passes it.
        Ilog.d(TAG, "print request url: " + key + " logInfo: " + message);
    }

    @Override
    public void log(Map<String, String> logMap, String key) {
        // The interceptor reuses one map across requests, so the trace model keeps its own copy
        // that the next intercept call will not clear.
        IDataPoolHandleImpl.getInstance().getNetworkTraceModel(key).setReqLogInfo(new LinkedHashMap<>(logMap));
    }
}
