/*
 * Builds an iotAuth request from the stored path, API version and params, sends it through the IoT
 * API client and reports the outcome to a RequestCallback on the main thread. A non-200 code
 * becomes a RequestException carrying that code. A 200 reply's data goes through the subclass's
 * a(), and anything a() throws reaches onError instead of onSuccess.
 */
package com.aliyun.iot.commonapp.base.rest;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

/**
 * One call to the IoT platform's API gateway (signed with the user's IoT token). a() turns the
 * reply's data into the result type; the callback is told on the main thread.
 */
public abstract class AbstractRequest<T> {

    public interface RequestCallback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }

    /**
     * One handler shared by all requests, used only when a result arrives off the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int CODE_SUCCESS = 200;

    private final String apiVersion;
    private final String path;
    private final Map<String, Object> params;

    public AbstractRequest(String apiVersion, String path, Map<String, Object> params) {
        this.apiVersion = apiVersion;
        this.path = path;
        this.params = params;
    }

    /**
     * Turns the reply's data into the result.
     */
    protected abstract T a(Object result);

    public void execute(final RequestCallback<T> callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != CODE_SUCCESS) {
                    // The localized text wins when present; for example, a 401 whose localized
                    // message is null reports its plain message instead.
                    String message = response.getLocalizedMsg() != null ? response.getLocalizedMsg() : response.getMessage();
                    post(() -> callback.onError(new RequestException(response.getCode(), message)));
                    return;
                }
                try {
                    // a() runs on whatever thread delivers onResponse, before anything is posted
                    // to the main thread.
                    T result = a(response.getData());
                    post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    post(() -> callback.onError(e));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        // On the main thread the callback runs inline, inside onResponse; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * The gateway answered with a code other than 200.
     */
    public static class RequestException extends Exception {
        /**
         * The gateway's reply code; as raised in execute it is never 200.
         */
        private final int code;

        public RequestException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
