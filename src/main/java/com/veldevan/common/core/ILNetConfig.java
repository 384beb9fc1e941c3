package com.veldevan.common.core;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Network settings handed to the net kit at start: the server's base URL, the headers sent with
 * every request, the server environment ("release" or a test environment), the language of the
 * replies, and extra OkHttp interceptors. The setters return this so calls can be chained.
 */
public class ILNetConfig {

    private String baseUrl;
    private ArrayMap<String, String> headers = new ArrayMap<>();
    private String serverEnv;
    private String language;
    private final List<Interceptor> interceptors = new ArrayList<>();

    public ILNetConfig baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public ILNetConfig headers(ArrayMap<String, String> headers) {
        this.headers = headers == null ? new ArrayMap<>() : headers;
        return this;
    }

    public ILNetConfig serverEnv(String serverEnv) {
        this.serverEnv = serverEnv;
        return this;
    }

    public ILNetConfig language(String language) {
        this.language = language;
        return this;
    }

    public ILNetConfig addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public String getServerEnv() {
        return serverEnv;
    }

    public String getLanguage() {
        return language;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
