/*
 * Request categories; getAll builds a new array of all six constants on every call.
 */
package com.fentaria.link;

public enum RequestType {
    /**
     * none type
     */
    NONE,
    LOGIN,
    PAY,
    PUSH,
    SHARE,
    BIND;

    public static RequestType[] getAll() {
        return new RequestType[]{NONE, LOGIN, PAY, PUSH, SHARE, BIND};
    }
}
