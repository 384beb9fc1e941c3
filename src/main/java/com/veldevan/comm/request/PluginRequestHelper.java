/*
 * Forwards plugin RPC and HTTP requests to transports supplied from outside. A Builder fills a
 * fresh instance, and initBuilder copies its two transports into another instance, such as the
 * shared singleton. The send methods only delegate, so each one needs its transport set first or
 * the call throws a NullPointerException.
 */
package com.veldevan.comm.request;

import android.content.Context;

import com.veldevan.comm.IBaseSdk;

/**
 * 插件请求管理助手
 */
public class PluginRequestHelper  implements IBaseSdk {
    private static volatile PluginRequestHelper singleton;

    private PluginRequestHelper() {
    }

    public static PluginRequestHelper getSingleton() {
        if (singleton == null) {
            synchronized (PluginRequestHelper.class) {
                if (singleton == null) {
                    singleton = new PluginRequestHelper();
                }
            }
        }
        return singleton;
    }


    private ICommRpcRequest mCommRpcRequest;

    private ICommHttpRequest mCommHttpRequest;


    /**
     * Copies references only, so a later Builder setter on the source instance does not reach this
     * one.
     */
    public void initBuilder(PluginRequestHelper instance) {
        this.mCommRpcRequest = instance.mCommRpcRequest;
        this.mCommHttpRequest = instance.mCommHttpRequest;
    }

    /**
     * 请求rpc消息
     * @param params 请求参数
     * @param callback 回调函数
     * @param <T>
     */
    public <T> void sendRpcMessage(final RequestParams params, final ImiCallback<T> callback){
        mCommRpcRequest.callMethodName(params,callback);
    }

    /**
     * 异步http请求
     * @param params 请求参数
     * @param callback 回调函数
     * @param <T>
     */
    public <T> void sendHttpMessageAsync(final RequestParams params, final ImiCallback<T> callback){
        mCommHttpRequest.asyncRequest(params,callback);
    }

    /**
     * 同步http请求
     * @param method 接口名字
     * @param params 请求参数
     * @return 返回string
     */
    public String sendHttpMessageSync(String method, final RequestParams params){
       // Returns whatever the HTTP transport's syncRequest returns for this method name.
       return mCommHttpRequest.syncRequest(method,params);
    }

    public static class Builder {
        /**
         * Each Builder owns one instance, and build returns that same object, so setters called
         * after build still change it.
         */
        private PluginRequestHelper mPluginRequestHelper = new PluginRequestHelper();

        public Builder setCommRpcRequest(ICommRpcRequest commRpcRequest) {
            mPluginRequestHelper.mCommRpcRequest = commRpcRequest;
            return this;
        }
        /**
         * Sets the HTTP transport.
         */
        public Builder setCommHttpRequest(ICommHttpRequest commHttpRequest) {
            mPluginRequestHelper.mCommHttpRequest = commHttpRequest;
            return this;
        }
        public PluginRequestHelper build() {
            return mPluginRequestHelper;
        }
    }

    /**
     * Does nothing, because transports arrive only through the Builder and initBuilder.
     */
    @Override
    @Deprecated
    public void onInit(Context context) {
    }

    @Override
    public void onDestroy() {

    }
}
