/*
 * The four HTTP verbs a request can name, as plain constants with no data.
 */
package com.veldevan.net.model.enums;

/**
 * HTTP 请求方式
 */
public enum ILHTTPMethod {
    GET,
    POST,
    PUT,
    DELETE
}
