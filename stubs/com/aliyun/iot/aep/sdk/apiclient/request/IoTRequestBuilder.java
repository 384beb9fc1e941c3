// Stand-in for the Aliyun IoT SDK's IoTRequestBuilder (com.aliyun.iot.aep.sdk.apiclient.request).
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IoTRequestBuilder {
    private String path;
    private String apiVersion = "1.0.0";
    private String authType;
    private Scheme scheme = Scheme.HTTPS;
    private String host;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public IoTRequestBuilder setScheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public IoTRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public IoTRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, ?> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public IoTRequest build() {
        if (path == null) {
            throw new IllegalArgumentException("path is required");
        }
        return new IoTRequest(UUID.randomUUID().toString(), path, apiVersion, authType, scheme, host,
                new LinkedHashMap<>(params));
    }
}
