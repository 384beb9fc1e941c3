// Stand-in for the Aliyun IoT SDK's Scheme (com.aliyun.iot.aep.sdk.apiclient.emuns): the scheme
// a request asks for; the stand-in client always uses its configured base URL.
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP,
    HTTPS
}
