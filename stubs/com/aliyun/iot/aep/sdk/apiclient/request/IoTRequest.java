// Stand-in for the Aliyun IoT SDK's IoTRequest (com.aliyun.iot.aep.sdk.apiclient.request): one API
// gateway call (path, version, auth type, params) with a unique id.
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Collections;
import java.util.Map;

public class IoTRequest {
    private final String id;
    private final String path;
    private final String apiVersion;
    private final String authType;
    private final Scheme scheme;
    private final String host;
    private final Map<String, Object> params;

    IoTRequest(String id, String path, String apiVersion, String authType, Scheme scheme, String host,
               Map<String, Object> params) {
        this.id = id;
        this.path = path;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.scheme = scheme;
        this.host = host;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getAPIVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public Map<String, Object> getParams() {
        return Collections.unmodifiableMap(params);
    }

    @Override
    public String toString() {
        return "IoTRequest{id='" + id + "', path='" + path + "', apiVersion='" + apiVersion + "', params=" + params + '}';
    }
}
