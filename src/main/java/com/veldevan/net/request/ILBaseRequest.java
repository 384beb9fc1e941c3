/*
 * Holds the state a request keeps between its setters and the moment it is built. Subclasses write
 * the fields directly, and the getters return them as stored.
 */
package com.veldevan.net.request;

import java.util.Map;

/**
 * Fields every request shares: the API path (or full URL), its key-value parameters and a
 * timeout in milliseconds (0 = the client's default).
 */
public abstract class ILBaseRequest {

    protected String apiUrl;
    protected Map<String, Object> params;
    protected long timeout;

    public String getApiUrl() {
        return apiUrl;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public long getTimeout() {
        return timeout;
    }
}
