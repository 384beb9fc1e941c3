/*
 * Base for Retrofit clients. The constructor builds one OkHttpClient with 15-second timeouts and
 * connection retry, plus three hooks: a header interceptor that calls the subclass's addHeader for
 * every request, a body-level logging interceptor and a network event listener. The logging
 * interceptor and the listener share one HttpLoggerImpl whose finished traces are forwarded to the
 * overridable networkListener hook. create builds the Retrofit instance lazily and rebuilds it
 * whenever getBaseURL returns a different value; subclasses supply that URL and the headers.
 */
package com.veldevan.independent.http.retrofit;

import android.text.TextUtils;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.independent.http.data.NetworkTraceBean;
import com.fentaria.loglib.Ilog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * OKHTTP 封装
 */
public abstract class BaseNetHttpApi {

    /**
     * Base URL the cached Retrofit was built with; compared with getBaseURL on every create.
     */
    private String mBaseURL;//定义一个全局变量，保存网络请求的实际地址
    /**
     * Maps a URL fragment to its replacement for ChangeUrlInterceptor.
     */
    private HashMap<String, String> urlMap = new HashMap<>();//需要配合快速切换自定义URL 使用
    private Retrofit mRetrofit;

    /**
     * Built once in the constructor and shared by every Retrofit this object creates, including
     * those from changeBaseUrl.
     */
    private final OkHttpClient mOkHttpClient;

    /**
     * Null until create has been called once.
     */
    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public BaseNetHttpApi() {
        // 这里可以添加拦截器
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {

                Request original = chain.request();
                // Copies method and body unchanged; addHeader runs here at request time, not
                // during construction.
                Request.Builder builder = original.newBuilder()
                        .method(original.method(), original.body());

                Request request = addHeader(builder).build();
                return chain.proceed(request);
            }
        };

        // Adds the networkListener callback to the default trace handling, so subclass hooks see
        // every finished trace.
        HttpLoggerImpl httpLogger = new HttpLoggerImpl() {
            @Override
            public void traceEnd(NetworkTraceBean traceBean) {
                super.traceEnd(traceBean);
                networkListener(traceBean);
            }
        };
        // Given the same logger as the logging interceptor, so trace events and captured request
        // data reach one object.
        IMINetworkListener eventListener = new IMINetworkListener(httpLogger);

        // Application interceptors run in the order added, so the header interceptor runs before
        // the logging interceptor and the logged request already carries the added headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)// 设置连接超时时长
                .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时长
                .writeTimeout(15, TimeUnit.SECONDS)//设置写入超时时长
                .retryOnConnectionFailure(true)
                .eventListener(eventListener)
                .addInterceptor(interceptor);

        IMIHttpLoggingInterceptor imiHttpLoggingInterceptor = new IMIHttpLoggingInterceptor(httpLogger);
        // BODY level reads full request and response text bodies into memory for logging.
        imiHttpLoggingInterceptor.setLevel(IMIHttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(imiHttpLoggingInterceptor);

        mOkHttpClient = builder.build();
    }

    public class ChangeUrlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {

            //获取request
            Request request = chain.request();
            //基于原request创建builder
            Request.Builder builder = request.newBuilder();
            //获取老的url
            String oldUrl = request.url().toString();

            // URLs are rewritten only in debug builds; in other builds the request goes out with
            // its URL unchanged.
            if (SystemUtil.isApkInDebug(BaseApplication.getAppContext())) {

                //获取releaseUrl的名字
                Set<String> keys = urlMap.keySet();
                for (String key : keys) {
                    //通过releaseUrl的名字找到debugUrl
                    String newUrl = urlMap.get(key);

                    //对比一下旧的url中是否有该releaseUrl的关键字
                    if (oldUrl.contains(key)) {
                        // Replaces each map key found in the URL with its value, in HashMap
                        // iteration order, so a later key can match text an earlier replacement
                        // produced.
                        oldUrl = oldUrl.replace(key, newUrl);
                    }
                    Ilog.d("ChangeUrlInterceptor", "intercept releaseUrl : " + key + "debugUrl : " + newUrl + " url ：" + oldUrl);
                }
            }

            // The rebuilt request keeps the original headers, method and body; only the URL string
            // may differ.
            return chain.proceed(builder.url(oldUrl).build());
        }
    }

    /**
     * Empty by default; called once per finished network trace.
     */
    public void networkListener(NetworkTraceBean traceBean) {

    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public abstract String getBaseURL();

    public abstract Request.Builder addHeader(Request.Builder builder);

    /**
     * Builds a fresh Retrofit on each call without caching it or touching mRetrofit and mBaseURL.
     */
    public Retrofit changeBaseUrl(String url) {

        Retrofit retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)//使用自定义的OkHttpClient
                .addConverterFactory(ResponseConverterFactory.create())//添加响应数据转换器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//返回请求RxJava类型所需要的工厂
                .baseUrl(url)//请求url
                .build();

        return retrofit;
    }


    /**
     * 创建 retrofit 接口方法的 代理
     */
    public <T> T create(final Class<T> service) {

        // TextUtils.equals treats two nulls as equal. A changed base URL, e.g. after a server
        // switch, rebuilds Retrofit on the next create.
        if (mRetrofit == null || !TextUtils.equals(mBaseURL, getBaseURL())) {
            mBaseURL = getBaseURL();
            mRetrofit = new Retrofit.Builder()
                    .client(mOkHttpClient)//使用自定义的OkHttpClient
                    .addConverterFactory(ResponseConverterFactory.create())//添加响应数据转换器
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//返回请求RxJava类型所需要的工厂
                    .baseUrl(mBaseURL)//请求url
                    .build();
        }

        return mRetrofit.create(service);
    }
}
