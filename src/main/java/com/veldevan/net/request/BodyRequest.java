/*
 * Chooses the body of a POST or PUT from whichever source was set: first a raw RequestBody, then
 * an object serialised with Gson, then JSON text, and last a form built from the parameters.
 */
package com.veldevan.net.request;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request with a body: a RequestBody given as is, an object sent as JSON, JSON text, or else
 * the parameters as a form.
 */
@SuppressWarnings("unchecked")
public abstract class BodyRequest<R extends BodyRequest<R>> extends BaseRequest<R> {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    protected RequestBody requestBody;
    protected Object object;
    protected String json;

    protected BodyRequest(String url, String method) {
        super(url, method);
    }

    public R requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    public R upObject(Object object) {
        this.object = object;
        return (R) this;
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        // The order is fixed, and only the first non-null source is sent; for example, upObject
        // and upJson together send the object.
        if (requestBody != null) {
            return requestBody;
        }
        if (object != null) {
            return RequestBody.create(MEDIA_TYPE_JSON, new Gson().toJson(object));
        }
        if (json != null) {
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        // With no other source the form is built even when params is empty, so POST and PUT still
        // carry a body.
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (java.util.Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return form.build();
    }
}
