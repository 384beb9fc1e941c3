/*
 * An OkHttp EventListener that stamps each call's events into the NetworkTraceBean that
 * IDataPoolHandleImpl keeps for the call's URL. callStart wipes the bean's earlier events and
 * durations, notifies the TraceListener and records the start. The middle events only add
 * timestamps. callEnd or callFailed records the last event, computes the durations and passes the
 * bean to traceEnd. Because beans are keyed by URL, calls to the same URL write into one shared
 * bean.
 */
package com.veldevan.independent.http.retrofit;

import com.veldevan.independent.http.data.IDataPoolHandleImpl;
import com.veldevan.independent.http.data.NetworkTraceBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * Records the moments of each call's network events into the URL's NetworkTraceBean and hands the
 * finished trace to the TraceListener.
 */
public class IMINetworkListener extends EventListener {

    /**
     * May be null; every use checks it first.
     */
    private final TraceListener traceListener;

    public IMINetworkListener(TraceListener traceListener) {
        this.traceListener = traceListener;
    }

    private static String url(Call call) {
        // The full URL string, query included, is the pool key, so two calls differing only in
        // query get separate beans.
        return call.request().url().toString();
    }

    private static void save(Call call, String event) {
        IDataPoolHandleImpl.getInstance().getNetworkTraceModel(url(call)).saveEvent(event);
    }

    @Override
    public void callStart(Call call) {
        String url = url(call);
        NetworkTraceBean bean = IDataPoolHandleImpl.getInstance().getNetworkTraceModel(url);
        // The bean is reused for every call to this URL, so results of the earlier call are
        // cleared before the new one starts.
        bean.getNetworkEventsMap().clear();
        bean.getTraceItemList().clear();
        if (traceListener != null) {
            // Notified before CALL_START is stamped, so the start time follows the listener's
            // work.
            traceListener.tracStart(url);
        }
        bean.saveEvent(NetworkTraceBean.CALL_START);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        save(call, NetworkTraceBean.DNS_START);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        save(call, NetworkTraceBean.DNS_END);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        save(call, NetworkTraceBean.CONNECT_START);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        save(call, NetworkTraceBean.CONNECT_END);
    }

    @Override
    public void requestHeadersStart(Call call) {
        save(call, NetworkTraceBean.REQUEST_HEADERS_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        save(call, NetworkTraceBean.RESPONSE_BODY_END);
    }

    @Override
    public void callEnd(Call call) {
        // Success and failure share finish; they differ only in the final event name, which
        // computeTrace uses to pick the total's end.
        finish(call, NetworkTraceBean.CALL_END);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        finish(call, NetworkTraceBean.CALL_FAILED);
    }

    private void finish(Call call, String event) {
        NetworkTraceBean bean = IDataPoolHandleImpl.getInstance().getNetworkTraceModel(url(call));
        bean.saveEvent(event);
        // Durations are worked out only after the last event is saved, so the total span includes
        // it.
        bean.computeTrace();
        if (traceListener != null) {
            // The bean stays in the pool after this call; the listener gets the live object, not a
            // copy.
            traceListener.traceEnd(bean);
        }
    }
}
