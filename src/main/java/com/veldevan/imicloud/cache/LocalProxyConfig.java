package com.veldevan.imicloud.cache;

import android.content.Context;

import java.io.File;

/**
 * Settings of the cloud video cache and its local proxy: where segments are kept and how much,
 * network timeouts, and the address the proxy serves on (127.0.0.1 and the port it got).
 */
public class LocalProxyConfig {

    public static final String LOCAL_HOST = "127.0.0.1";

    private final Context context;
    private final File cacheRoot;
    private final long cacheSize;
    private final int readTimeOut;
    private final int connTimeOut;
    private final int socketTimeOut;
    private final boolean redirect;
    private boolean ignoreAllCertErrors;
    private int port;
    private final boolean flowControlEnable;
    private final long maxBufferSize;
    private final long minBufferSize;
    private int concurrentCount;

    public LocalProxyConfig(Context context, File cacheRoot, long cacheSize, int readTimeOut, int connTimeOut,
                            int socketTimeOut, boolean redirect, boolean ignoreAllCertErrors, int port,
                            boolean flowControlEnable, long maxBufferSize, long minBufferSize, int concurrentCount) {
        this.context = context;
        this.cacheRoot = cacheRoot;
        this.cacheSize = cacheSize;
        this.readTimeOut = readTimeOut;
        this.connTimeOut = connTimeOut;
        this.socketTimeOut = socketTimeOut;
        this.redirect = redirect;
        this.ignoreAllCertErrors = ignoreAllCertErrors;
        this.port = port;
        this.flowControlEnable = flowControlEnable;
        this.maxBufferSize = maxBufferSize;
        this.minBufferSize = minBufferSize;
        this.concurrentCount = concurrentCount;
    }

    public Context getContext() {
        return context;
    }

    public File getCacheRoot() {
        return cacheRoot;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getConnTimeOut() {
        return connTimeOut;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public boolean shouldIgnoreAllCertErrors() {
        return ignoreAllCertErrors;
    }

    public void setIgnoreAllCertErrors(boolean ignoreAllCertErrors) {
        this.ignoreAllCertErrors = ignoreAllCertErrors;
    }

    public String getHost() {
        return LOCAL_HOST;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isFlowControlEnable() {
        return flowControlEnable;
    }

    public long getMaxBufferSize() {
        return maxBufferSize;
    }

    public long getMinBufferSize() {
        return minBufferSize;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }
}
