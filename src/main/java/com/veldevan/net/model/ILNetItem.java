/*
 * Every field is final and set once from a Builder, then only read back through getters. The
 * Builder starts with model MODEL_1 and every other field null. Its params overloads are chosen by
 * argument type: a Map goes to params, a String to json and any other object to object. Which
 * field is actually sent depends on method and model, as the getter comments describe.
 */
package com.veldevan.net.model;

import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次网络请求的描述: 地址、方式、通道、参数与请求头, 由 {@link Builder} 构建
 */
public class ILNetItem {

    private final String apiUrl;
    private final ILHTTPMethod method;
    private final ILNetModel model;
    private final String apiVersion;
    private final Map<String, Object> params;
    private final String json;
    private final Object object;
    private final Map<String, String> headers;
    private final HttpParams httpParams;

    /**
     * The params map, headers and httpParams are shared, not copied, so two items built from one
     * Builder hold the same objects.
     */
    private ILNetItem(Builder builder) {
        this.apiUrl = builder.apiUrl;
        this.method = builder.method;
        this.model = builder.model;
        this.apiVersion = builder.apiVersion;
        this.params = builder.params;
        this.json = builder.json;
        this.object = builder.object;
        this.headers = builder.headers;
        this.httpParams = builder.httpParams;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /** May be null; the request protocol then sends a POST. */
    public ILHTTPMethod getMethod() {
        return method;
    }

    public ILNetModel getModel() {
        return model;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /** Key-value parameters: the query of a GET, the body of a MODEL_2 call. */
    public Map<String, Object> getParams() {
        return params;
    }

    /** JSON body of a POST or PUT. */
    public String getJson() {
        return json;
    }

    /** Object body of a POST or PUT, sent as JSON; takes priority over {@link #getJson()}. */
    public Object getObject() {
        return object;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }

    @Override
    public String toString() {
        // object and httpParams are left out of the printed text.
        return "ILNetItem{" +
                "apiUrl='" + apiUrl + '\'' +
                ", method=" + method +
                ", model=" + model +
                ", apiVersion='" + apiVersion + '\'' +
                ", params=" + params +
                ", json='" + json + '\'' +
                ", headers=" + headers +
                '}';
    }

    public static class Builder {
        private String apiUrl;
        private ILHTTPMethod method;
        /**
         * Stays MODEL_1 when model is never called.
         */
        private ILNetModel model = ILNetModel.MODEL_1;
        private String apiVersion;
        private Map<String, Object> params;
        private String json;
        private Object object;
        private Map<String, String> headers;
        private HttpParams httpParams;

        public Builder() {
        }

        public Builder apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return this;
        }

        public Builder method(ILHTTPMethod method) {
            this.method = method;
            return this;
        }

        public Builder model(ILNetModel model) {
            this.model = model;
            return this;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /**
         * Key-value parameters; the map is copied, so later changes to it are not sent.
         */
        public Builder params(Map<String, ?> params) {
            // Passing null clears params set earlier instead of being ignored.
            if (params == null) {
                this.params = null;
            } else {
                // The copy is shallow: the map is new, but its values are the same objects.
                this.params = new LinkedHashMap<>(params);
            }
            return this;
        }

        /**
         * JSON text sent as the request body.
         */
        public Builder params(String json) {
            this.json = json;
            return this;
        }

        /**
         * Overloads are chosen by static type, so a String held in an Object variable lands here
         * and becomes the object body, not json.
         */
        public Builder params(Object object) { return object(object); }

        public Builder object(Object object) {
            this.object = object;
            return this;
        }

        /**
         * Stored as given, with no copy, unlike params.
         */
        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }


        public Builder httpParams(HttpParams httpParams) {
            this.httpParams = httpParams;
            return this;
        }

        /**
         * No field is checked, so a missing apiUrl or method stays null in the item.
         */
        public ILNetItem create() {
            return new ILNetItem(this);
        }
    }
}
