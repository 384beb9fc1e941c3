/*
 * Retrofit interface whose calls return RxJava Observables wrapping ResultData; a request is sent
 * when an Observable is subscribed.
 */
package com.veldevan.independent.iot.api.req.compatible;

import com.veldevan.independent.http.retrofit.ResultData;
import com.veldevan.independent.iot.api.req.compatible.bean.CheckDeviceCompatResult;
import com.veldevan.independent.iot.api.req.compatible.bean.CheckVersionCompatResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app server's compatibility checks: which device models this app version may no longer use,
 * and whether a device's firmware works with it.
 */
public interface ICompatService {

    @GET("api/app/version/disabled_list")
    Observable<ResultData<CheckDeviceCompatResult>> disabledDevices(@Query("appVersion") String appVersion);

    @POST("api/app/version/check")
    Observable<ResultData<CheckVersionCompatResult>> versionCheck(@Body RequestBody requestBody);
}
