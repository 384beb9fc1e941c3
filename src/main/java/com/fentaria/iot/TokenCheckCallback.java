/*
 * Passes the reply to one token-check request into the RxJava emitter of a QRCodeBindAction poll.
 * A 200 reply whose data is a JSONObject is emitted and completes the stream. A failure or any
 * other reply emits its text instead, which the poll turns into an error that drives a retry.
 */
package com.fentaria.iot;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.fentaria.loglib.Ilog;

import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

public class TokenCheckCallback implements IoTCallback {
    public final QRCodeBindAction bindAction;
    public final ObservableEmitter<Object> emitter;

    public TokenCheckCallback(QRCodeBindAction bindAction, ObservableEmitter<Object> emitter) {
        this.bindAction = bindAction;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        Ilog.e(QRCodeBindAction.getTag(), " onFailure errorInfo " + e.toString());
        emitter.onNext(e.toString());
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        Object data = response.getData();
        Ilog.i(QRCodeBindAction.getTag(), "timeLoop  onSuccess data " + data);
        // Both conditions must hold: a 200 reply with non-JSON data still counts as not yet bound.
        if (data instanceof JSONObject && 200 == response.getCode()) {
            JSONObject responseData = (JSONObject) data;
            emitter.onNext(responseData);
            emitter.onComplete();
            Ilog.d(QRCodeBindAction.getTag(), "onResponse bindDeviceInternal data JSONObject" + responseData.toString());
        } else {
            emitter.onNext(response.toString());
        }
    }
}
