/*
 * Holds a parsed service response: an id, a numeric code, a message, a version and a nested data
 * object whose only field is a secret string.
 */
package com.aliyun.iot.breeze.impl;

public class EnhancedCipherResult {
    public String id;
    public int code;
    public Data data;
    public String message;
    public String version;

    public static class Data {
        public String secret;
    }

}
