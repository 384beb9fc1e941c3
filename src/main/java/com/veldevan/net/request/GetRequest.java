/*
 * Fixes the method to GET and supplies no body, so OkHttp accepts it and the parameters go into
 * the URL.
 */
package com.veldevan.net.request;

import okhttp3.RequestBody;

/**
 * GET: the parameters go into the query.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url, "GET");
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }
}
