/*
 * Binds the POST method to BodyRequest's choice of body.
 */
package com.veldevan.net.request;

/**
 * POST with a JSON, object, form or raw body.
 */
public class PostRequest extends BodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
