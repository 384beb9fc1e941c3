/*
 * Binds the PUT method to BodyRequest's choice of body.
 */
package com.veldevan.net.request;

/**
 * PUT with a JSON, object, form or raw body.
 */
public class PutRequest extends BodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
