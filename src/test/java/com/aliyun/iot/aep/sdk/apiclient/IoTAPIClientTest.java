package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The IoT API client stand-in posts its requests to the configured gateway (here the stand-in
 * cloud) and hands back its answers.
 */
public class IoTAPIClientTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudServer.start();
        IoTAPIClientFactory.setBaseUrl(null);
    }

    @After
    public void tearDown() {
        IoTAPIClientFactory.setBaseUrl(null);
        cloud.stop();
    }

    private static IoTResponse send(IoTRequest request) throws Exception {
        CompletableFuture<IoTResponse> result = new CompletableFuture<>();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest r, Exception e) {
                result.completeExceptionally(e);
            }

            @Override
            public void onResponse(IoTRequest r, IoTResponse response) {
                result.complete(response);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void answersComeFromTheConfiguredGateway() throws Exception {
        assertEquals(cloud.iotBaseUrl(), IoTAPIClientFactory.getBaseUrl());
        cloud.store().addCountry("Germany", "49", "DE", "DEU", "deguo");

        IoTResponse response = send(new IoTRequestBuilder().setPath("/living/country/list/get")
                .setApiVersion("1.0.0").build());

        assertEquals(200, response.getCode());
        JSONArray countries = (JSONArray) response.getData();
        assertEquals(1, countries.length());
        assertEquals("DE", countries.getJSONObject(0).getString("domainAbbreviation"));
    }

    @Test
    public void anUnknownAuthCodeIsRefused() throws Exception {
        Map<String, Object> request = new HashMap<>();
        request.put("authCode", "never-issued");
        IoTResponse response = send(new IoTRequestBuilder().setPath("/account/createSessionByAuthCode")
                .setApiVersion("1.0.4").addParam("request", request).build());

        assertNotEquals(200, response.getCode());
        assertTrue(response.getData() == null || response.getData() == JSONObject.NULL);
    }

    @Test(expected = java.util.concurrent.ExecutionException.class)
    public void withoutAGatewayTheRequestFails() throws Exception {
        IoTAPIClientFactory.setBaseUrl("");
        send(new IoTRequestBuilder().setPath("/living/country/list/get").build());
    }
}
