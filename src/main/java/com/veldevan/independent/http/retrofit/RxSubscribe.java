/*
 * Base RxJava Observer for requests. Each onNext value is passed to the subclass's onData. Every
 * error becomes an RxHelper.ReqException handed to onRequestError, which does nothing unless a
 * subclass overrides it.
 */
package com.veldevan.independent.http.retrofit;

import android.util.Log;

import com.veldevan.common.application.BaseApp;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Description：公共监听
 */
public abstract class RxSubscribe<T> implements Observer<T> {

    @Override
    public void onComplete() {
        Log.d("TAG", "onComplete: ");
    }

    @Override
    public void onSubscribe(Disposable d) {
        Log.d("TAG", "onComplete: ");
    }

    @Override
    public void onNext(T data) {
        onData(data);
    }

    /**
     * 请求成功
     *
     * @param data 服务器返回的数据
     */
    protected abstract void onData(T data);

    @Override
    public void onError(Throwable e) {
        // A ReqException passes through unchanged. Any other throwable gets its code and message
        // from ExceptionHandle: an HTTP 500 becomes code "500", and a socket timeout becomes
        // "-88888" with the retry message.
        if (e instanceof RxHelper.ReqException) {
            onRequestError((RxHelper.ReqException) e);
        } else {
            String errorMsg = ExceptionHandle.handleException(BaseApp.getContext(), e);
            onRequestError(new RxHelper.ReqException(String.valueOf(ExceptionHandle.handleExceptionCode(e)), errorMsg));
        }
    }

    /**
     * 请求失败
     *
     * @param e 请求异常
     */
    protected void onRequestError(RxHelper.ReqException e) {

    }


}
