/*
 * Builds one request for the Aliyun IoT API client and sends it. Callers chain the setters, each
 * of which stores its value and returns this, then call execute with a callback. execute checks
 * its inputs, copies the current fields into an IoTRequestBuilder and passes the built request to
 * a client, forwarding both the failure and the response to the caller's callback.
 */
package com.veldevan.third_base;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.net.request.ILBaseRequest;

import java.util.Map;

public class ILThirdRequest extends ILBaseRequest {

    // 必传字段
    public String apiVersion;
    public Scheme scheme;
    public String authType;

    /**
     * Presets HTTPS and "iotAuth", so callers need scheme() and authType() only to override them;
     * apiVersion stays null until set, and execute rejects it.
     */
    public ILThirdRequest() {
        this.scheme = Scheme.HTTPS;
        this.authType = "iotAuth";
    }

    /**
     * 设置url
     *
     * @param url apiid、路径
     */
    public ILThirdRequest apiUrl(String url) {
        // apiUrl, params and timeout are fields inherited from ILBaseRequest; execute uses apiUrl
        // as the request path.
        this.apiUrl = url;
        return this;
    }

    /**
     * api版本号,不能为空
     */
    public ILThirdRequest apiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    /**
     * auth类型,不能为空，默认为 iotAuth
     */
    public ILThirdRequest authType(String authType) {
        this.authType = authType;
        return this;
    }

    /**
     * 请求协议,默认为 HTTPS
     */
    public ILThirdRequest scheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    /**
     * 请求参数
     */
    public ILThirdRequest params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * 请求超时时间
     */
    public ILThirdRequest timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public void execute(final IoTCallback callback){
        if (callback == null){
            throw new IllegalArgumentException("iot request callback is required.");
        }
        //必传
        if(TextUtils.isEmpty(apiVersion)){
            throw new IllegalArgumentException("request mode_2 apiVersion is required.");
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(apiUrl)
                .setScheme(scheme)
                .setApiVersion(apiVersion)
                .setAuthType(authType)
                .setParams(params)
                .build();

        // A new factory is created on each call, and the anonymous callback relays each result to
        // the caller's callback unchanged.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                callback.onFailure(ioTRequest,e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                callback.onResponse(ioTRequest,ioTResponse);
            }
        });
    }
}
