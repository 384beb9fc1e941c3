/*
 * Fixes the method to DELETE and returns a null body, leaving the parameters to buildRequest's
 * query step.
 */
package com.veldevan.net.request;

import okhttp3.RequestBody;

/**
 * DELETE: the parameters go into the query, no body.
 */
public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }

    @Override
    protected RequestBody generateRequestBody() {
        return null;
    }
}
