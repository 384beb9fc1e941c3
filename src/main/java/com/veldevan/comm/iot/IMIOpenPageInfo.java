/*
 * Simple holder for a page route and its parameter string; both stay null with the no-argument
 * constructor and cannot change after construction.
 */
package com.veldevan.comm.iot;

/**
 * Describes a page the host opened for a plugin: its route and the parameters given to it.
 */
public class IMIOpenPageInfo {

    private String pageUrl;
    private String params;

    public IMIOpenPageInfo() {
    }

    public IMIOpenPageInfo(String pageUrl, String params) {
        this.pageUrl = pageUrl;
        this.params = params;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getParams() {
        return params;
    }
}
