/*
 * Collects the pieces of one request: ordered post data, a list of URL arguments, a URL, an API
 * name and token settings, with adders that can be chained.
 */
package com.veldevan.comm.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 请求参数
 */
public class RequestParams {
    private Map<String, String> params;
    private List<String> urlParams;
    private String url;
    private String apiName;
    private String apiVersion;
    private String countryCode;
    private String mToken;
    private boolean needToken;

    public String getToken() {
        return mToken;
    }

    public boolean isNeedToken() {
        return needToken;
    }

    public void setNeedToken(boolean needToken) {
        this.needToken = needToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public RequestParams(String apiName) {
        this.apiName = apiName;
    }
    public RequestParams() {
    }

    public Map<String, String> getPostData() {
        return this.params;
    }

    public RequestParams putPostData(String key, String value) {
        // The map is created on the first put. LinkedHashMap keeps keys in insertion order, and
        // putting an existing key replaces its value in place.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        this.params.put(key, value);
        return this;
    }

    /**
     * Post data must exist first: before any put or a non-null setPostData, params is null and
     * this call throws.
     */
    public String getPostData(String key) {
        return this.params.get(key);
    }

    /**
     * Keeps the caller's map itself, so later putPostData calls write into that map.
     */
    public RequestParams setPostData(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestParams putUrlParams(String arg) {
        // Created lazily, so getUrlParams returns null until the first argument is added. The list
        // keeps order and duplicates.
        if (urlParams == null) {
            urlParams = new ArrayList<>();
        }
        this.urlParams.add(arg);
        return this;
    }

    public List<String> getUrlParams() {
        return this.urlParams;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

}
