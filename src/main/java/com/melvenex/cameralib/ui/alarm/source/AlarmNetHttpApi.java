/*
 * Builds a Retrofit client for the alarm service once and hands out IAlarmRemoteService proxies
 * through remote(). Every request passes through an interceptor that reads the current access
 * token from the login component registered under NAME. It adds that token, with APP_ID as
 * clientId, to the query string and sends it as a Bearer Authorization header. The OkHttp client
 * uses 15-second timeouts and retries on connection failure, while responses are converted by Gson
 * and exposed through RxJava2 call adapters.
 */
package com.melvenex.cameralib.ui.alarm.source;

import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginPlatform;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AlarmNetHttpApi {
    private final OkHttpClient.Builder client;
    public static final String NAME = "Xiaomi_Push";
    /**
     * Mutable and read at the time of each request, so it must be set before calls go out; until
     * then clientId is sent as 0.
     */
    public static long APP_ID = 0L;
    private Retrofit mRetrofit;
    private static AlarmNetHttpApi instance;

    private AlarmNetHttpApi() {

        // Adds the client id and access token to every request's query and auth header
        Interceptor clientKey = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Looked up on every request rather than kept, so the token in force at send time
                // is the one attached.
                IMIPeople people = LoginPlatform.getInstance().getLoginComponent(NAME).getIMIPeople();
                HttpUrl originalHttpUrl = chain.request().url();
                HttpUrl urlWithClientId = originalHttpUrl.newBuilder().addQueryParameter("clientId",
                        String.valueOf(APP_ID)).addQueryParameter("token", people.getAccessToken()).build();
                Request.Builder requestBuilder = original.newBuilder();
                // Builder calls change requestBuilder in place, so the new URL and the header both
                // reach the request built for proceed even though these intermediate build results
                // are not kept.
                requestBuilder.method(original.method(), original.body()).url(urlWithClientId).build();
                requestBuilder.addHeader("Authorization", "Bearer " + people.getAccessToken()).build();
                return chain.proceed(requestBuilder.build());
            }
        };
        client = new OkHttpClient.Builder();
        client.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(clientKey);
        // Added after clientKey, so it would see the request with the added parameters; at level
        // NONE it logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        client.addInterceptor(logging);
        mRetrofit = new Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://alarm.service.example")
                .build();
    }

    /**
     * For form-encoded bodies, copies every existing pair into a new form, appends clientId and
     * token, and rebuilds the request as a POST with that body; any other body, or none, passes on
     * unchanged.
     */
    private Interceptor getFromIntercepter() {
        Interceptor formIntercept = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                if (original.body() instanceof FormBody) {
                    IMIPeople people = LoginPlatform.getInstance().getLoginComponent(NAME).getIMIPeople();
                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                    FormBody formBody = (FormBody) original.body();
                    for (int i = 0; i < formBody.size(); i++) {
                        bodyBuilder.add(formBody.encodedName(i), formBody.encodedValue(i));
                    }
                    bodyBuilder.add("clientId", String.valueOf(APP_ID));
                    bodyBuilder.add("token", people.getAccessToken());
                    original = original.newBuilder().post(bodyBuilder.build()).build();
                }
                return chain.proceed(original);
            }

        };
        return formIntercept;
    }


    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    private static AlarmNetHttpApi getInstance() {
        if (instance == null) {
            synchronized (AlarmNetHttpApi.class) {
                if (instance == null) {
                    instance = new AlarmNetHttpApi();
                }
            }
        }
        return instance;
    }


    /**
     * Each call creates a new proxy backed by the one shared Retrofit instance and its OkHttp
     * client.
     */
    public static IAlarmRemoteService remote() {
        return getInstance().mRetrofit.create(IAlarmRemoteService.class);
    }
}
