package com.fentaria.iot;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.fentaria.loglib.Ilog;

import io.reactivex.ObservableEmitter;

/**
 * Passes the HubBinding service result into the Rx emitter. Failure is emitted as an error, so
 * retryWhen sends the request again and exhausted retries reach onError.
 */
public class HubBindingCallback implements ILCallback<Object> {
    private final ObservableEmitter emitter;

    private final AlDeviceManager owner;

    public HubBindingCallback(AlDeviceManager owner, ObservableEmitter emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onFailed(ILException e) {
        Ilog.e(owner.logTag, "ALDeviceManager hubBinding  消息发送失败 errorInfo " + e.getMessage());
        emitter.onError(new Exception("hubBinding " + e.getCode() + " " + e.getMessage()));
    }

    @Override
    public void onSuccess(Object data) {
        Ilog.i(owner.logTag, "ALDeviceManager hubBinding  onSuccess data " + data);
        emitter.onNext(data);
        emitter.onComplete();
    }
}
