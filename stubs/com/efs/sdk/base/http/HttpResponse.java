// Stand-in for the efs SDK (app statistics, not served by any registry): the answer to a log upload.
package com.efs.sdk.base.http;

public class HttpResponse {
    public int code;
    public boolean succ;
    public String data;

    public HttpResponse(int code, boolean succ, String data) {
        this.code = code;
        this.succ = succ;
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", succ=" + succ + ", data='" + data + "'}";
    }
}
