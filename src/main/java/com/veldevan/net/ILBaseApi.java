/*
 * Keeps one lazily created instance holding the server settings, and builds a shared OkHttpClient
 * from them on demand. Setters that feed the client (interceptors, proxy, timeouts) clear the
 * cached client, so the next getOkHttpClient call rebuilds it; base URL, headers, retry values and
 * debug flags are only stored. getContext returns the Application kept by init and passes it
 * through Utils.checkNotNull.
 */
package com.veldevan.net;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.request.DeleteRequest;
import com.veldevan.net.request.GetRequest;
import com.veldevan.net.request.PostRequest;
import com.veldevan.net.request.PutRequest;
import com.veldevan.net.utils.Utils;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The HTTP client of the app's own server: a base URL, common headers, interceptors, timeouts
 * and retries shared by every request made through {@link #get}, {@link #post}, {@link #put} and
 * {@link #delete}. {@link #init} must run first.
 */
public final class ILBaseApi {

    /**
     * Used for the read, write and connect timeouts alike: 60_000 ms is 60 seconds.
     */
    public static final long DEFAULT_MILLISECONDS = 60_000L;

    @SuppressLint("StaticFieldLeak")
    private static Application sContext;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ILBaseApi singleton;

    private String baseUrl;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> headerInterceptors = new ArrayList<>();
    private Interceptor logInterceptor;
    private Proxy proxy;
    /**
     * Defaults are 3, 500 and 0; the setters only reject negatives, and getOkHttpClient never
     * reads these three.
     */
    private int retryCount = 3;
    private int retryDelay = 500;
    private int retryIncreaseDelay = 0;
    private long readTimeOut = DEFAULT_MILLISECONDS;
    private long writeTimeOut = DEFAULT_MILLISECONDS;
    private long connectTimeout = DEFAULT_MILLISECONDS;
    private String tag = "ILBaseApi";
    private boolean debug;

    /** Built on first use and again after any setting changes. */
    private OkHttpClient okHttpClient;

    private ILBaseApi() {
    }

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        return Utils.checkNotNull(sContext, "please call ILBaseApi.init() first in application!");
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static ILBaseApi getInstance() {
        if (singleton == null) {
            synchronized (ILBaseApi.class) {
                if (singleton == null) {
                    singleton = new ILBaseApi();
                }
            }
        }
        return singleton;
    }

    /**
     * Does not touch the singleton; every call returns a new request for the given URL.
     */
    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    public synchronized ILBaseApi setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A full http(s) URL is used as is; a path is appended to the base URL with one slash between.
     */
    public String resolveUrl(String url) {
        // A null url is handled as empty, so with a base set the result is the base followed by
        // one slash.
        if (url == null) url = "";
        // An empty or null base returns the url unchanged, and a url with any other scheme is
        // treated as a path.
        if (url.startsWith("http://") || url.startsWith("https://") || TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        // Only one slash is trimmed on each side: base "api/" with "/v1/x" gives "api/v1/x", and
        // base "api" with "v1/x" gives the same.
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        String path = url.startsWith("/") ? url.substring(1) : url;
        return base + "/" + path;
    }

    /**
     * A key that is already present is overwritten; the cached client is kept because headers are
     * not part of it.
     */
    public synchronized ILBaseApi addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public synchronized ILBaseApi addCommonHeaders(String key, String value) {
        commonHeaders.put(key, value);
        return this;
    }

    /**
     * Returns the live object, not a copy, so changes made through it reach later readers of the
     * common headers.
     */
    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /**
     * A null or empty tag keeps the current one, while the debug flag is always replaced.
     */
    public ILBaseApi debug(String tag, boolean debug) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getTag() {
        return tag;
    }

    /** Runs in the order added, before the header and logging interceptors. */
    public synchronized ILBaseApi addInterceptor(Interceptor interceptor) {
        // Null is ignored and leaves the cached client in place.
        if (interceptor != null) {
            interceptors.add(interceptor);
            // Only the next getOkHttpClient call sees the change; a client handed out earlier
            // keeps its old interceptors.
            okHttpClient = null;
        }
        return this;
    }

    /** Adds headers to the request after the other interceptors, so a retried request gets them too. */
    public synchronized ILBaseApi addHeaderInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            headerInterceptors.add(interceptor);
            okHttpClient = null;
        }
        return this;
    }

    /** The logging interceptor runs last and sees the request as it is sent; a new one replaces the old. */
    public synchronized ILBaseApi addLogingInterceptor(Interceptor interceptor) {
        // Null removes logging from the next client that is built.
        this.logInterceptor = interceptor;
        okHttpClient = null;
        return this;
    }

    public synchronized ILBaseApi setOkHttpProxy(Proxy proxy) {
        this.proxy = proxy;
        okHttpClient = null;
        return this;
    }

    public ILBaseApi setRetryCount(int retryCount) {
        // Zero is accepted and negatives throw; the cached client is left alone because it does
        // not use this value.
        if (retryCount < 0) throw new IllegalArgumentException("retryCount must be >= 0");
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ILBaseApi setRetryDelay(int retryDelay) {
        if (retryDelay < 0) throw new IllegalArgumentException("retryDelay must be >= 0");
        this.retryDelay = retryDelay;
        return this;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public ILBaseApi setRetryIncreaseDelay(int retryIncreaseDelay) {
        if (retryIncreaseDelay < 0) throw new IllegalArgumentException("retryIncreaseDelay must be >= 0");
        this.retryIncreaseDelay = retryIncreaseDelay;
        return this;
    }

    public int getRetryIncreaseDelay() {
        return retryIncreaseDelay;
    }

    /**
     * There is no range check here; the value reaches OkHttp's builder as milliseconds on the next
     * rebuild.
     */
    public synchronized ILBaseApi setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        okHttpClient = null;
        return this;
    }

    public synchronized ILBaseApi setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        okHttpClient = null;
        return this;
    }

    public synchronized ILBaseApi setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        okHttpClient = null;
        return this;
    }

    /**
     * Synchronized like the setters, so a rebuild never mixes settings from before and after a
     * concurrent change.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            if (proxy != null) {
                builder.proxy(proxy);
            }
            // OkHttp runs application interceptors in the order they are added, which puts custom
            // ones first, header ones next and the logger last.
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            for (Interceptor interceptor : headerInterceptors) {
                builder.addInterceptor(interceptor);
            }
            if (logInterceptor != null) {
                builder.addInterceptor(logInterceptor);
            }
            // Reused until a setter clears it, so requests share one client and its connection
            // pool.
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }
}
