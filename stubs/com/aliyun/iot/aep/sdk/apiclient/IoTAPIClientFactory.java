// Stand-in for the Aliyun IoT SDK's IoTAPIClientFactory (com.aliyun.iot.aep.sdk.apiclient).
// The base URL the client posts to is, in order: setBaseUrl(), the system property
// "aep.api.baseurl", or the first line of the asset "aep-api-server.txt".
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class IoTAPIClientFactory {

    public static final String BASE_URL_PROPERTY = "aep.api.baseurl";
    public static final String BASE_URL_ASSET = "aep-api-server.txt";
    private static final IoTAPIClient CLIENT = new IoTAPIClient();
    private static volatile String sBaseUrl;

    public IoTAPIClient getClient() {
        return CLIENT;
    }

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        if (sBaseUrl != null) {
            return sBaseUrl;
        }
        String prop = System.getProperty(BASE_URL_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            return prop;
        }
        AApplication app = AApplication.getInstance();
        if (app != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    app.getAssets().open(BASE_URL_ASSET), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                if (line != null && !line.trim().isEmpty()) {
                    return line.trim();
                }
            } catch (Exception ignored) {
                // no asset: no server configured
            }
        }
        return null;
    }
}
