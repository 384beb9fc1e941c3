/*
 * Waits for the cloud to confirm a device bound through a scanned code. action starts
 * pollBindStatus with the device model as productKey and the code's bind key as token. Each
 * subscription sends one /awss/token/check request, and TokenCheckCallback emits a JSONObject on a
 * 200 reply or a string otherwise. Strings become errors that RetryWithDelay uses to resubscribe,
 * while a JSONObject becomes a DeviceInfo passed to notifyBindSuccess on the main thread. stop
 * disposes the subscription, marks the action stopped and clears the callback.
 */
package com.fentaria.iot;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.independent.bean.QRCodeBean;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.link.protocol.IDevBindAction;
import com.veldevan.iotplan.aliyun.iot.bind.RetryWithDelay;
import com.fentaria.loglib.Ilog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class QRCodeBindAction implements IDevBindAction {

    public static final String TAG = "l";
    public final QRCodeBean qrCodeBean;
    /**
     * Cleared by action and set by stop; pollBindStatus returns at once while it is set.
     */
    public boolean stopped = false;
    /**
     * Subscription of the current poll, stored from onSubscribe so stop can dispose it.
     */
    public Disposable disposable;
    public IDeviceLinkManager.IBindDeviceCallback bindCallback;

    public QRCodeBindAction(QRCodeBean codeBean) {
        this.qrCodeBean = codeBean;
    }

    @Override
    public void action(DeviceInfo deviceInfo) {
        stopped = false;
        // A null code bean ends the call after a log line, and no error reaches the callback.
        if (qrCodeBean == null) {
            Ilog.e(TAG, "action mQRCodeBean is null.");
            return;
        }
        Log.d(TAG, "action: " + qrCodeBean);
        // deviceName is passed as empty, so it never enters the request map.
        pollBindStatus(deviceInfo.getModel(), "", qrCodeBean.getBindKey());
    }

    @Override
    public void notifyBindError(ILBindError error) {
        if (bindCallback != null) {
            bindCallback.onBindError(error);
            bindCallback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback " + bindCallback);
        if (bindCallback != null) {
            bindCallback.onBindSuccess(deviceInfo);
            // Both notify methods clear the callback, so only the first outcome reaches the
            // caller.
            bindCallback = null;
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback callback) {
        this.bindCallback = callback;
    }

    /**
     * 轮询 调用 /awss/token/check 直到返回200 提示绑定成功.
     */
    public final void pollBindStatus(String productKey, String deviceName, String token) {
        if (stopped) {
            return;
        }
        // Null or empty values are left out of the request parameters.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        if (!TextUtils.isEmpty(productKey)) {
            map.put("productKey", productKey);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            map.put("deviceName", deviceName);
        }
        // A string result maps to null, which RxJava 2's map rejects with a NullPointerException.
        // That error reaches retryWhen, whose RetryWithDelay handler decides whether to
        // resubscribe to Observable.just and so send a fresh check. A JSONObject passes through
        // and is held 1000 ms by delay before onNext. subscribeOn runs the checks on an io thread,
        // and observeOn delivers results on the main thread.
        Observable.just(map).flatMap(params -> createPollSource(map, params)).map(new Function<Object, JSONObject>() {
            @Override
            public JSONObject apply(@NonNull Object o) {
                if (o instanceof JSONObject) {
                    return (JSONObject) o;
                }
                return null;
            }
        }).delay(1000, TimeUnit.MILLISECONDS).retryWhen(new RetryWithDelay(40, 2000))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        setDisposable(QRCodeBindAction.this, d);
                    }

                    @Override
                    public void onNext(@NonNull JSONObject data) {
                        Ilog.i(getTag(), " bind onNext data " + data.toString());
                        data.optString("iotId");
                        String productKey = data.optString("productKey");
                        String deviceName = data.optString("deviceName");
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setToken(getQrCodeBean(QRCodeBindAction.this).getBindKey());
                        deviceInfo.setModel(productKey);
                        deviceInfo.setDeviceName(deviceName);
                        Ilog.i(getTag(), "  等待建立綁定关系 ");
                        notifyBindSuccess(deviceInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Reached when the retry handler passes an error on; every such error is
                        // reported as a timeout, whatever its cause.
                        Ilog.i(getTag(), "timeLoopPullBindStatus  bind timeout " + e.toString());
                        notifyBindError(ILBindError.ERROR_TIMEOUT());
                    }

                    @Override
                    public void onComplete() {
                        Ilog.i(getTag(), "timeLoopPullBindStatus  onComplete");
                    }
                });
    }

    /**
     * Each subscription, including every retry, calls checkToken once with a new emitter, so each
     * attempt sends exactly one request.
     */
    private ObservableSource<Object> createPollSource(Map<String, Object> map, Map<String, Object> params) {
        return Observable.create(emitter -> checkToken(map, emitter));
    }

    private void checkToken(Map<String, Object> map, ObservableEmitter<Object> emitter) {
        // Without a network no request is sent; the emitted string becomes an error downstream and
        // so uses up one retry.
        if (!ILNetworkUtils.isNetworkAvailable(BaseApp.getContext())) {
            emitter.onNext("NetWork not Available , wait 2000ms ");
            return;
        }
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/token/check")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(map)
                .build();
        // The callback completes the emitter only on success; for every other reply it emits a
        // string.
        new IoTAPIClientFactory().getClient().send(ioTRequest, new TokenCheckCallback(QRCodeBindAction.this, emitter));
    }

    @Override
    public void stop() {
        // Disposing cancels any pending retry or delayed result, and clearing the callback
        // silences anything already in flight.
        if (disposable != null && !disposable.isDisposed()) {
            this.disposable.dispose();
        }
        stopped = true;
        bindCallback = null;
    }

    public static String getTag() {
        return TAG;
    }

    public static QRCodeBean getQrCodeBean(QRCodeBindAction bindAction) {
        return bindAction.qrCodeBean;
    }

    public static Disposable setDisposable(QRCodeBindAction bindAction, Disposable disposable) {
        bindAction.disposable = disposable;
        return disposable;
    }
}
