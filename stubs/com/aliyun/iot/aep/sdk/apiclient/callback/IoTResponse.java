// Stand-in for the Aliyun IoT SDK's IoTResponse (com.aliyun.iot.aep.sdk.apiclient.callback): the
// gateway's answer: code (200 = success), message, localized message and data (a JSONObject,
// JSONArray, String, Number, Boolean or null, as org.json parses it).
package com.aliyun.iot.aep.sdk.apiclient.callback;

public interface IoTResponse {
    int getCode();

    String getMessage();

    String getLocalizedMsg();

    Object getData();

    String getId();

    byte[] getRawData();
}
